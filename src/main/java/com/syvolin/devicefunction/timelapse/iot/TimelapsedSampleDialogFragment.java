/*
 * Tips dialog about time-lapse shooting, shown without a title on a transparent window background.
 * The sample-video link opens a fixed web page through an ACTION_VIEW intent. If no app can handle
 * the intent, the exception is caught and the dialog stays open. Back presses and outside taps are
 * disabled, so only the acknowledge button and the close icon dismiss it.
 */
package com.syvolin.devicefunction.timelapse.iot;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.syvolin.devicefunction.R;

public class TimelapsedSampleDialogFragment extends DialogFragment
    implements View.OnClickListener {

  public static TimelapsedSampleDialogFragment newInstance() {
    return new TimelapsedSampleDialogFragment();
  }

  @Override public void onClick(View view) {
    int id = view.getId();
    if (id == R.id.tvTimelapsedSampleVideo) {
      //跳转至延时摄影示例视频
      Uri uri = Uri.parse(
          "http://www.camera-vendor.example/mobile/delayvideo/delayvideo_demo.html?resource="
              + "http%3A%2F%2Fpublicfiles.camera-vendor.example%2F"
              + "demo_files%2Fdelay_demo.mp4");
      Intent it = new Intent();
      it.setAction(Intent.ACTION_VIEW);
      it.setData(uri);
      try {
        startActivity(it);
      } catch (ActivityNotFoundException e) {
        // No app can open the link; keep the dialog open.
      }
    } else if (id == R.id.btnKnown || id == R.id.ivClose) {
      dismiss();
    }
  }

  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setStyle(STYLE_NO_TITLE, 0);
    // With cancelling off, back and outside touches do nothing, leaving the two buttons as the
    // only way to close the dialog.
    setCancelable(false);
  }

  @Nullable @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    if (getDialog().getWindow() != null) {
      // A transparent background lets the layout's own shape show without the default dialog
      // frame.
      getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }
    return inflater.inflate(R.layout.devfun_floating_timelapsed_tips, container);
  }

  @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    view.findViewById(R.id.tvTimelapsedSampleVideo).setOnClickListener(this);
    //知道了
    view.findViewById(R.id.btnKnown).setOnClickListener(this);
    //关闭
    view.findViewById(R.id.ivClose).setOnClickListener(this);
  }

  public void show(FragmentManager manager) {
    // The fixed tag lets callers find an already shown instance with findFragmentByTag.
    show(manager, "TimelapsedSampleDialogFragment");
  }
}
