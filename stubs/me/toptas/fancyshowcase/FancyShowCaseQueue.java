// Stand-in for the showcase tips of me.toptas.fancyshowcase (FancyShowCaseQueue), which no
// registry serves: a small working replacement that shows its tips one after another, each when
// the one before is closed, and tells its complete listener after the last.
package me.toptas.fancyshowcase;

import java.util.LinkedList;
import java.util.Queue;

public class FancyShowCaseQueue {

    public interface OnCompleteListener {
        void onComplete();
    }

    private final Queue<FancyShowCaseView> queue = new LinkedList<>();
    private OnCompleteListener completeListener;

    public FancyShowCaseQueue add(FancyShowCaseView view) {
        queue.add(view);
        return this;
    }

    public void setCompleteListener(OnCompleteListener listener) {
        completeListener = listener;
    }

    public void show() {
        FancyShowCaseView next = queue.poll();
        if (next == null) {
            if (completeListener != null) {
                completeListener.onComplete();
            }
            return;
        }
        next.dismissListener = view -> show();
        next.show();
    }
}
