/*
 * Asks for a password in a title-less dialog with cancel and confirm buttons, and reports the
 * choice to a PasswordCheckListener set through withListener. Each button first dismisses the
 * dialog and then calls the listener. Confirm passes the trimmed input. Showing always uses a
 * fixed tag and runs the pending fragment transactions at once.
 */
package com.dorvania.yicamera.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.listener.PasswordCheckListener;

public class CheckPasswordDialogFragment extends DialogFragment implements View.OnClickListener {

    private PasswordCheckListener listener;
    private EditText passwordInput;
    private Button leftButton;
    private Button rightButton;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // Both buttons dismiss before notifying, so the listener runs while the dialog is
            // already closing. With a null listener the dialog just closes.
            case R.id.btnAntsDialogLeft:
                dismiss();
                if (listener != null) {
                    listener.onCancel(this);
                }
                break;
            case R.id.btnAntsDialogRight:
                dismiss();
                if (listener != null) {
                    // Surrounding whitespace is trimmed, so "  abc " is reported as "abc".
                    listener.onConfirm(this, this.passwordInput.getText().toString().trim());
                }
                break;
            default:
                break;
        }
    }


    /**
     * Returns this so the call can be chained between construction and show.
     */
    public CheckPasswordDialogFragment withListener(PasswordCheckListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Assumes the dialog already exists at this point, which holds when the fragment is shown
        // as a dialog.
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        View view = inflater.inflate(R.layout.fragment_check_password_dialog, container);
        leftButton = (Button) view.findViewById(R.id.btnAntsDialogLeft);
        leftButton.setOnClickListener(this);

        rightButton = (Button) view.findViewById(R.id.btnAntsDialogRight);
        rightButton.setOnClickListener(this);

        passwordInput = (EditText) view.findViewById(com.yitechnology.kamihome.R.id.tvPasswordInput);
        // Clicks on the input reach the default branch and do nothing.
        passwordInput.setOnClickListener(this);

        return view;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // The given tag is not used; the fixed tag "VerificationDialogFragment" is passed instead.
        show(manager.beginTransaction(), "VerificationDialogFragment");
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        int backStackId = super.show(transaction, tag);
        // Runs the show transaction synchronously, so the dialog is attached by the time show
        // returns.
        getFragmentManager().executePendingTransactions();
        return backStackId;
    }
}
