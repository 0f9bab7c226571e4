/*
 * A loading dialog with no title that cannot be cancelled. It shows an animated icon above a
 * message, which defaults to "Loading". newInstance stores the message, and onViewCreated writes
 * it to the text view and starts the animation.
 */
package com.dorvania.yicamera.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.dorvania.yicamera.R;

public class LoadingDialogFragment extends DialogFragment {
    /**
     * This is read only in onViewCreated. Calling setMessage after the view exists does not change
     * the text already shown.
     */
    private String message="Loading";
    public static LoadingDialogFragment newInstance(String message){
        LoadingDialogFragment f = new LoadingDialogFragment();
        f.setMessage(message);
        return f;
    }
    public void setMessage(String message){
        this.message=message;
    }
    private ImageView loadingIcon;
    private TextView loadingText;
    public void show(FragmentManager fragmentManager){
        // Every instance shown this way uses the same fixed tag.
        show(fragmentManager, "GiftPackDialogFragment");
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE,0);
        // Back presses and outside touches do not close it, so it has to be dismissed from code.
        setCancelable(false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getDialog().getWindow() != null) {
            // A transparent window background leaves only the inflated layout visible.
            getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        return inflater.inflate(R.layout.dialog_fragment_loading,container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadingIcon=view.findViewById(R.id.ivLoading);
        loadingText=view.findViewById(R.id.tvLoadingDes);
        Animation anim = AnimationUtils.loadAnimation(getContext(),R.anim.loading);
        loadingIcon.startAnimation(anim);
        loadingText.setText(message);
    }

}
