/*
 * Shows a small sign-up prompt dialog with a confirm and a decline button, inflated from a custom
 * layout and titled with a profile icon. Confirming either shows an "already logged in" toast,
 * when the user is signed in as a named user, or launches the Firebase sign-in intent from the
 * host activity. Both buttons dismiss the dialog afterwards.
 */
package com.jalvetro.views;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.jalvetro.biscayne.R;
import com.jalvetro.helpers.FirebaseHelper;
import com.jalvetro.helpers.login.LoginManager;
import com.jalvetro.models.ContentArea;

public class SignUpDialogFragment extends DialogFragment
{
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Captured as final so the click listener below can pass the same activity to
        // goToSignUpScreen.
        final Activity activity = getActivity();
        View layout = LayoutInflater.from(getActivity()).inflate(R.layout.view_sign_up_dialog,null);
        layout.findViewById(R.id.confirmsignup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { goToSignUpScreen(activity); }
        });
        layout.findViewById(R.id.denysignup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { onNoThanksClicked(); }
        });
        // The QuestionDialog style themes the dialog, and the custom layout supplies the buttons,
        // so no builder buttons are set.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.QuestionDialog);
        builder.setTitle(R.string.sign_up_title)
                .setIcon(ContentArea.getIconDrawable(activity, "my profile", Color.BLACK, 28) )
                .setView(layout);
        return builder.create();
    }

    public void goToSignUpScreen(Activity activity)
    {
        // check if signed in
        if(LoginManager.isSignedInAsNamedUser(activity))
            Toast.makeText(activity,R.string.already_logged_in,Toast.LENGTH_SHORT).show();
        else
            goToFirebaseSignInFlow();

        // Runs on both branches, so the dialog closes whether or not the sign-in flow starts.
        getDialog().dismiss();
    }

    private void goToFirebaseSignInFlow() {
        Intent signInIntent = FirebaseHelper.getFirebaseSigInIntent();
        // Started on the activity rather than the fragment, so the result with request code 1001
        // arrives in the activity's onActivityResult, which must match that code.
        getActivity().startActivityForResult(signInIntent, 1001);
    }

    public void onNoThanksClicked()
    {
        getDialog().dismiss();
    }
}
