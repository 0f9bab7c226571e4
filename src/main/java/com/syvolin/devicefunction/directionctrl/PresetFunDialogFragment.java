package com.syvolin.devicefunction.directionctrl;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.syvolin.camera.sdk.CameraCommandHelper;
import com.syvolin.devicefunction.R;

import java.util.ArrayList;

/**
 * The bar shown while presets are being chosen (after a long press in PTZControlFragment's
 * list): select all, delete the chosen presets on the camera, or cancel the choice.
 */
public class PresetFunDialogFragment extends DialogFragment {
    public interface Callback {
        void onSelectAll();

        void onCancel();

        void onDismiss();
    }

    private Callback listener;

    public void setListener(Callback listener) {
        this.listener = listener;
    }

    public void show(FragmentManager manager) {
        show(manager, "PresetFunDialogFragment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.devfun_dialog_preset_fun, container, false);
        view.findViewById(R.id.tvPresetSelectAll).setOnClickListener(v -> listener.onSelectAll());
        view.findViewById(R.id.tvPresetCancel).setOnClickListener(v -> {
            listener.onCancel();
            dismiss();
        });
        view.findViewById(R.id.tvPresetDelete).setOnClickListener(v -> deleteSelected());
        return view;
    }

    /** However the bar is closed (back key included), the listener hears of it. */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onDismiss();
        }
    }

    /** Deletes the chosen presets on the camera, then ends the choice. */
    private void deleteSelected() {
        PTZControlFragment fragment = (PTZControlFragment) getParentFragment();
        for (PresetItem preset : new ArrayList<>(fragment.getSelectedPresets())) {
            fragment.getAntsCamera().getCommandHelper().removeUserPtzPreset(preset.getPresetId(), new CameraCommandHelper.OnCommandResponse<Integer>() {
                @Override
                public void onResult(Integer index) {
                    // the list shows the presets the camera still holds
                    if (fragment.isAdded()) {
                        fragment.showPresetPanel();
                    }
                }

                @Override
                public void onError(int errorCode) {
                    // the preset stays; show the list as the camera still holds it
                    if (fragment.isAdded()) {
                        fragment.showPresetPanel();
                    }
                }
            });
        }
        listener.onCancel();
        dismiss();
    }
}
