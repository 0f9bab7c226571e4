/*
 * Shows a diagnosis picture and advice for a failed pairing, chosen by a numeric "diagnosisType"
 * string in the launching intent, and leads on to the camera reset screen. The region picks the
 * default advice text, and showDiagnosisResult may replace it for a given type. The screen
 * subscribes to ConnectionExitEvent on the shared event bus so another step of the pairing flow
 * can close it, and onDestroy disposes that subscription.
 */
package com.dorvania.yicamera.activity.camera.connection;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.config.RegionConfig;
import com.syvolin.base.EventBus;
import com.syvolin.base.event.ConnectionExitEvent;
import com.syvolin.log.AntsLog;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

public class ProposalSolutionActivity extends CameraConnectionRootActivity {
    private static final String TAG = "ProposalSolutionActivity";

    private ImageView diagnosisImage;
    private TextView diagnosisDescription;
    private Button nextButton;
    /**
     * Held so onDestroy can dispose the bus subscription; it is null until registerRxBus runs.
     */
    Disposable rxSubscription;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                toActivity(ResetCameraActivity.class);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_proposal_solution);
        setTitle(R.string.pairing_recommendSolution);
        hideBaseLine(true);

        diagnosisImage = (ImageView) findView(R.id.iv_diagnosis_pic);
        diagnosisDescription = (TextView) findView(R.id.tv_diagnosis_description);
        // Default text, which stays for any type that showDiagnosisResult leaves unchanged,
        // meaning any value other than 1, 2 or 3.
        if (RegionConfig.isChina()) {
            diagnosisDescription.setText(R.string.paring_bind_diagnosis_description_not_above_china);
        } else {
            diagnosisDescription.setText(R.string.pairing_update_manual);
        }
        nextButton = (Button) findView(R.id.btn_next);
        nextButton.setOnClickListener(this);
        if (getIntent() != null) {
            // The extra is read as a string and parsed to an int; for example "2" selects the
            // timeout picture and the weak-signal text.
            String diagnosisType = getIntent().getStringExtra("diagnosisType");
            showDiagnosisResult(Integer.parseInt(diagnosisType));
        }
        registerRxBus();
    }

    private void handleConnectionExit(ConnectionExitEvent event) throws Exception {
        AntsLog.d(TAG, "rxbus call ConnectionExitEvent");
        finish();
    }

    /**
     * Types 2 (timeout) and 3 (firmware) replace the picture and text, and type 3 also branches on
     * region. Type 1 forwards to the Wi-Fi diagnosis screen and finishes this one. Any other value
     * keeps the defaults set in onCreate.
     */
    private void showDiagnosisResult(int diagnosisType) {
        switch (diagnosisType) {
            case 2:
                //time out
                diagnosisImage.setImageResource(R.drawable.img_diagnosis_timeout);
                diagnosisDescription.setText(R.string.paring_failed_signal);
                break;
            case 3:
                //firmware error
                if (RegionConfig.isChina()) {
                    diagnosisImage.setImageResource(R.drawable.img_diagnosis_error_firmware);
                    diagnosisDescription.setText(R.string.paring_bind_diagnosis_description_not_above_china);
                } else {
                    diagnosisImage.setImageResource(R.drawable.img_diagnosis_error_firmware_international);
                    diagnosisDescription.setText(R.string.pairing_update_manual);
                }
                break;

            case 1:
                toActivity(DiagnosisWifiActivity.class);
                // Finishing right after forwarding keeps this screen off the back stack, so back
                // from the Wi-Fi diagnosis does not return here.
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        disposeRxBus();
    }

    private void disposeRxBus() {
        // The isDisposed check skips the call when the subscription has already ended.
        if (rxSubscription != null && !rxSubscription.isDisposed()) {
            rxSubscription.dispose();
        }
    }

    @Override
    public void onNavigationIconClick(View v) {
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back and the navigation icon both just finish, with no confirmation.
        finish();
    }

    private void registerRxBus() {
        // Events are delivered on the main thread because the handler calls finish.
        rxSubscription = EventBus.getInstance()
                .toObservable(ConnectionExitEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> handleConnectionExit(event));
    }
}
