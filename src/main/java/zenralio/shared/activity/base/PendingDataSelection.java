/*
 * Collects pending data-availability choices in three parallel lists, where index i of keys,
 * values and secondaryValues forms one entry. The lists travel through a Parcel so they survive
 * being saved and restored. addEntry appends an entry, getSummaryText lists the distinct keys, and
 * applyChanges writes each entry to the persistent store. createConfirmationDialog passes the
 * user's answer to a DataAvailabilityCallback.
 */
package zenralio.shared.activity.base;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.appcompat.app.AlertDialog;

import zenralio.shared.util.BaseUIUtil;

import datasource.DataAvailabilityInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import app.resources.AndroidResources;

import app.resources.ids.StringIds;

import app.android.ServiceLocator;

public class PendingDataSelection implements Parcelable {
    public final ArrayList keys = new ArrayList();
    public final ArrayList values = new ArrayList();
    public final ArrayList secondaryValues = new ArrayList();

    public PendingDataSelection() {
        super();
    }

    /** Recreates instances from a Parcel. */
    public static final Parcelable.Creator<PendingDataSelection> CREATOR = new Parcelable.Creator<PendingDataSelection>() {

        @Override
        public PendingDataSelection createFromParcel(Parcel in) {
            return new PendingDataSelection(in);
        }

        @Override
        public PendingDataSelection[] newArray(int size) {
            return new PendingDataSelection[size];
        }
    };

    /**
     * The lists are read in the same order writeToParcel writes them. Changing one order without
     * the other would load each list's data into the wrong list.
     */
    public PendingDataSelection(Parcel in) {
        this();
        ClassLoader cl = getClass().getClassLoader();
        in.readList(keys, cl);
        in.readList(values, cl);
        in.readList(secondaryValues, cl);
    }

    /**
     * The positive button reports true and the negative button reports false. Cancelling the
     * dialog reports no choice and clears the storage instead.
     */
    public static AlertDialog createConfirmationDialog(final Context context, final DataAvailabilityCallback callback) {
        String mdMessage = callback.getMdDialogMessage();
        return BaseUIUtil.createAlertDialogBuilder(context)
                .setMessage(mdMessage)
                .setPositiveButton(StringIds.MD_DIALOG_POSITIVE, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        callback.onDataAvailabilitySelected(true);
                    }
                })
                .setNegativeButton(StringIds.MD_DIALOG_NEGATIVE, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        callback.onDataAvailabilitySelected(false);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        callback.clearStorage();
                    }
                })
                .create();
    }

    /**
     * Rejects an entry only when its key and its value each already appear somewhere, not
     * necessarily at the same index. For example, after (A, v1) and (B, v2) are added, (A, v2)
     * returns false. Any other entry is appended to all three lists and true is returned.
     */
    public boolean addEntry(String secondaryValue, DataAvailabilityInfo dataAvailabilityInfo) {
        if(keys.contains(secondaryValue)) {
            if(values.contains(dataAvailabilityInfo.getValue()))
                return false;
        }

        keys.add(secondaryValue);
        values.add(dataAvailabilityInfo.getValue());
        secondaryValues.add(dataAvailabilityInfo.getSecondaryValue());

        return true;
    }


    public void clearEntries() {
        keys.clear();
        values.clear();
        secondaryValues.clear();
    }

    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * Joins the distinct keys with commas after a leading space. HashSet order is unspecified, so
     * keys A, B, A give " A, B" or " B, A".
     */
    public CharSequence getSummaryText() {
        // comma separated list of the distinct keys
        int count = keys.size();
        Set set = new HashSet(keys);
        StringBuffer list = new StringBuffer(count * 5);
        list.append(" ");
        int i = -1;
        for(Iterator iter = set.iterator(); iter.hasNext();) {
            i++;
            list.append((String)iter.next());
            // No separator is added after the last key.
            if(i < set.size() - 1)
                list.append(", ");
        }
        return AndroidResources.getFormattedString(StringIds.SELECTION_SUMMARY, list.toString());
    }


    /**
     * Entry i pairs secondaryValues[i] with values[i]. The store is saved once, and only when
     * there is at least one entry.
     */
    public void applyChanges(boolean toLiveData) {
        for(int i=0; i< secondaryValues.size(); i++)
            ServiceLocator.getPersistentStore().setDataAvailability((String)secondaryValues.get(i), (String)values.get(i), toLiveData);
        if(secondaryValues.size() > 0) {
            ServiceLocator.getPersistentStore().save();
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeList(keys);
        out.writeList(values);
        out.writeList(secondaryValues);
    }

}
