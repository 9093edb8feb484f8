package zenralio.shared.activity.orders;

import android.content.Intent;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import app.contracts.select.ContractSelectedParcelable;

import control.Record;

import utils.Logger;

/**
 * The screen side of an order controller for a screen that has no order form of its own (the exit
 * strategy): it answers the form's questions with "none" and reports messages to the log; a
 * subclass gives the activity and the callbacks it uses.
 */
public abstract class OrderEditProvider implements ActivityRef {

    @Override
    public Record getRecordOrSnapshot() {
        return null;
    }

    @Override
    public ContractSelectedParcelable selectedContract() {
        return null;
    }

    @Override
    public ActivityResultLauncher<Intent> registerForActivityResult(ActivityResultCallback<ActivityResult> callback) {
        ComponentActivity activity = (ComponentActivity) getActivity();
        return activity.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), callback);
    }

    @Override
    public void setMessageState(String message) {
        Logger.log("OrderEditProvider message: " + message, true);
    }

    @Override
    public void showAccountNotSelectedDialog() {
    }

    @Override
    public void showOcaRemoveDialog() {
    }
}
