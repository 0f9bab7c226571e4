/*
 * Lists causes of a failed pairing as four tappable rows and sends each tap to a help screen. The
 * invalid-barcode row opens ResetCameraActivity with INTENT_FROM 1, and the other three open
 * ProposalSolutionActivity with the row's tag as diagnosisType. Texts depend on the region and on
 * CameraModelConfig.model. A ConnectionExitEvent subscription on the event bus closes the screen
 * when such an event arrives, and onDestroy disposes it; every tap also logs a statistics event.
 */
package com.dorvania.yicamera.activity.camera.connection;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.bean.YiEvent;
import com.dorvania.yicamera.config.RegionConfig;
import com.dorvania.yicamera.pairing.CameraModelConfig;
import com.syvolin.base.EventBus;
import com.syvolin.base.event.ConnectionExitEvent;
import com.syvolin.log.AntsLog;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

public class BindDiagnosisActivity extends CameraConnectionRootActivity {

    private RelativeLayout invalidBarcodeLayout;
    private RelativeLayout wifiErrorLayout;
    private RelativeLayout timeoutLayout;
    private RelativeLayout notAboveLayout;
    private TextView finalHintText;
    private TextView wifiPwdErrorText;
    private TextView invalidQrText;
    /**
     * Set in registerRxBus and released by disposeSubscription in onDestroy.
     */
    Disposable rxBusSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_diagnosis);
        setTitle(R.string.pairing_failed_guide_title);
        setTitleBarBackground(R.color.windowBackground);
        hideBaseLine(true);
        initView();
        // Subscribed after the views exist; the handler does nothing but finish the activity.
        registerRxBus();
    }

    private void onConnectionExit(ConnectionExitEvent connectionExitEvent) throws Exception {
        AntsLog.d("BindDiagnosisActivity", "rxbus call ConnectionExitEvent");
        finish();
    }

    /**
     * 打开解决方案页面
     */
    private void openProposalSolution(View v) {
        Intent intent = new Intent(this, ProposalSolutionActivity.class);
        // The row must carry a tag, since toString is called on it; its text becomes
        // diagnosisType.
        intent.putExtra("diagnosisType", v.getTag().toString());
        startActivity(intent);
    }

    /**
     * 释放订阅资源
     */
    private void disposeSubscription() {
        // The null and isDisposed checks make a repeated call, or a call before subscribing, do
        // nothing.
        if (rxBusSubscription != null && !rxBusSubscription.isDisposed()) {
            rxBusSubscription.dispose();
        }
    }

    private void initView() {
        invalidBarcodeLayout = (RelativeLayout) findView(R.id.diagnosis_invalid_barcode);
        wifiErrorLayout = (RelativeLayout) findView(R.id.diagnosis_error_wifi);
        timeoutLayout = (RelativeLayout) findView(R.id.diagnosis_timeout);
        notAboveLayout = (RelativeLayout) findView(R.id.diagnosis_not_above);
        finalHintText = (TextView) findView(R.id.tvFinalHint);
        // Final hint shows the mobile text in China and the email text elsewhere.
        if (RegionConfig.isChina()) {
            finalHintText.setText(R.string.pairing_failed_guide_mobile);
        } else {
            finalHintText.setText(R.string.pairing_failed_guide_email);
        }

        // All four rows share onClick below, which dispatches by view id.
        invalidBarcodeLayout.setOnClickListener(this);
        wifiErrorLayout.setOnClickListener(this);
        timeoutLayout.setOnClickListener(this);
        notAboveLayout.setOnClickListener(this);

        wifiPwdErrorText = (TextView) findView(R.id.tvWifiPwdError);
        invalidQrText = (TextView) findView(R.id.tvInvalidQR);
        // Outside China, or for a yunyi.camera.v1 in China, the Wi-Fi password and barcode texts
        // switch to their second variants; otherwise the layout's texts stay.
        if (!RegionConfig.isChina() || "yunyi.camera.v1".equals(CameraModelConfig.model)) {
            wifiPwdErrorText.setText(R.string.pairing_failed_wifi2);
            invalidQrText.setText(R.string.pairing_failed_barcode2);
        }
    }

    private void registerRxBus() {
        // observeOn delivers on the main thread, so finish runs on the UI thread whichever thread
        // posted the event.
        rxBusSubscription = EventBus.getInstance().toObservable(ConnectionExitEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(d -> onConnectionExit(d));
    }

    @Override
    public void onNavigationIconClick(View view) {
        finish();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.diagnosis_invalid_barcode:
                // Only this row goes to ResetCameraActivity instead of the solution page.
                Intent intent = new Intent(this, ResetCameraActivity.class);
                intent.putExtra("INTENT_FROM", 1);
                startActivity(intent);
                StatisticHelper.onEvent(this, YiEvent.PageProblemDiagnosis_DeviceTypeError);
                break;
            case R.id.diagnosis_error_wifi:
                openProposalSolution(v);
                StatisticHelper.onEvent(this, YiEvent.PageProblemDiagnosis_WifiFailed);
                break;
            case R.id.diagnosis_timeout:
                StatisticHelper.onEvent(this, YiEvent.PageProblemDiagnosis_BindTimeout);
                openProposalSolution(v);
                break;
            case R.id.diagnosis_not_above:
                StatisticHelper.onEvent(this, YiEvent.PageProblemDiagnosis_NoneAbove);
                openProposalSolution(v);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing here ends the bus subscription together with the activity.
        disposeSubscription();
    }
}
