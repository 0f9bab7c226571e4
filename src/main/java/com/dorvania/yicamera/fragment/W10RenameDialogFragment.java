/*
 * A rename dialog for one device: the text field starts with the device's nickName, and a
 * three-column grid lists preset names from a string array. Tapping a preset copies it into the
 * field. Each grid item is shown selected when it matches the field's current text, and that state
 * is re-bound on every text change. Save passes the fragment, the device and the raw field text to
 * the listener; the dialog never dismisses itself, so the listener must do it. Call setDevice
 * before the view is created so the field is pre-filled.
 */
package com.dorvania.yicamera.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.adapter.BaseDeviceAdapter;
import com.dorvania.yicamera.bean.DeviceInfo;

public class W10RenameDialogFragment extends DialogFragment {
    /**
     * May be null; the field then starts empty and Save passes a null device to the listener.
     */
    private DeviceInfo device;
    private EditText nameEdit;
    /**
     * Loaded in initAdapter and indexed by adapter position, so the grid has exactly one item per
     * entry.
     */
    private String[] presetNames;
    private BaseDeviceAdapter nameAdapter;
    private OnNameSaveListener saveListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.w10_camera_change_name, container, false);
    }

    /**
     * Widens the window to full width and stops outside touches from closing it, so the user must
     * press Save or use back to leave; the window is assumed to exist once the dialog does.
     */
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(false);
            Window window = dialog.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before the watcher and click listeners below are attached, because they use
        // nameAdapter and presetNames.
        initAdapter();
        nameEdit = view.findViewById(R.id.edtNickName);
        if (device != null) {
            nameEdit.setText(device.nickName);
        }
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Re-binds every item so each preset's selected state is recomputed against the
                // new text.
                nameAdapter.notifyDataSetChanged();
            }
        });
        view.findViewById(R.id.cleanImage).setVisibility(View.GONE);
        view.findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save does nothing without a listener; the text is passed as typed, untrimmed and
                // possibly empty.
                if (saveListener != null) {
                    saveListener.onNameSaved(W10RenameDialogFragment.this, device, nameEdit.getText().toString());
                }
            }
        });

        RecyclerView rvCameraNames = view.findViewById(R.id.rvCameraNames);
        rvCameraNames.setHasFixedSize(true);
        rvCameraNames.setLayoutManager(new GridLayoutManager(getContext(), 3));
        nameAdapter.setOnItemClickListener(new BaseDeviceAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // setText also fires the text watcher, which re-binds the grid so the tapped
                // preset shows as selected.
                nameEdit.setText(presetNames[position]);
                nameAdapter.notifyDataSetChanged();
            }
        });
        rvCameraNames.setAdapter(nameAdapter);
    }

    private void initAdapter() {
        presetNames = getResources().getStringArray(R.array.array_camera_name_preset);
        // Items use item_w10_rename; binding reads the live field text, which is why text changes
        // and taps call notifyDataSetChanged.
        nameAdapter = new BaseDeviceAdapter(R.layout.item_w10_rename) {
            @Override
            public void onBindItem(BaseDeviceAdapter.ItemViewHolder holder, int position) {
                TextView textView = holder.getView(R.id.tvCameraName);
                textView.setText(presetNames[position]);
                // Selection is derived from the field on every bind rather than stored, so a typed
                // name that equals a preset highlights it too.
                textView.setSelected(textView.getText().equals(nameEdit.getText().toString()));
            }

            @Override
            public int getItemCount() {
                return presetNames.length;
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return super.onCreateViewHolder(parent, viewType);
            }

            @Override
            public int getItemViewType(int position) {
                // Each position gets its own view type, so RecyclerView never reuses a holder from
                // one position for another.
                return position;
            }
        };
    }

    /**
     * The device to rename (its name fills the field) and who saves the new name (the gateway
     * settings set both).
     */
    public void setDevice(DeviceInfo device) {
        // Read only in onViewCreated to fill the field, so setting it later leaves the text
        // unchanged; Save still passes whatever device is set at click time.
        this.device = device;
    }

    /**
     * Read when Save is clicked, so it can be set after the dialog is shown.
     */
    public void setOnNameSaveListener(OnNameSaveListener saveListener) {
        this.saveListener = saveListener;
    }

    /**
     * The fragment is passed so the receiver can dismiss it after saving.
     */
    public interface OnNameSaveListener {
        void onNameSaved(W10RenameDialogFragment fragment, DeviceInfo device, String name);
    }
}
