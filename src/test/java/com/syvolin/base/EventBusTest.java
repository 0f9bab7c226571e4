package com.syvolin.base;

import static com.dorvania.yicamera.LocalCloudApplication.idleUntil;
import static org.junit.Assert.assertEquals;

import android.os.Looper;

import com.syvolin.base.event.BabyServiceEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.disposables.Disposable;

/** The home tab redraws its header from events posted where a request answered. */
@RunWith(RobolectricTestRunner.class)
public class EventBusTest {
    @Test
    public void anEventPostedOnARequestThreadReachesItsSubscriberOnTheMainThread() throws Exception {
        List<Thread> receivedOn = new CopyOnWriteArrayList<>();
        Disposable subscription = EventBus.getInstance().toObservable(BabyServiceEvent.class)
                .subscribe(event -> receivedOn.add(Thread.currentThread()));
        Thread request = new Thread(() -> EventBus.getInstance().post(BabyServiceEvent.create(false)));
        request.start();
        request.join();
        idleUntil(() -> !receivedOn.isEmpty());
        assertEquals(Looper.getMainLooper().getThread(), receivedOn.get(0));
        subscription.dispose();
    }
}
