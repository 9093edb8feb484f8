package zenralio.shared.app;

import android.app.Activity;
import android.widget.TextView;

import java.security.cert.X509Certificate;

import app.resources.ids.LayoutIds;

import r7.DialogView;

/**
 * Shows a server certificate for the user to judge: whom it was issued to, by whom, and for how
 * long it is valid, with the two buttons it was made with.
 */
public class HierarchyDisplayView extends DialogView {

    public final int btn1;
    public final int btn2;
    public final Runnable onBtn1;
    public final Runnable onBtn2;
    public final X509Certificate certificate;

    public HierarchyDisplayView(Activity activity, int btn1, int btn2, Runnable onBtn1, Runnable onBtn2, X509Certificate certificate) {
        super(activity);
        this.btn1 = btn1;
        this.btn2 = btn2;
        this.onBtn1 = onBtn1;
        this.onBtn2 = onBtn2;
        this.certificate = certificate;
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.threeButtonDialog;
    }

    @Override
    public void onBind() {
        TextView title = getRootView().findViewById(android.R.id.title);
        TextView message = getRootView().findViewById(android.R.id.message);
        if (certificate == null) {
            return;
        }
        title.setText(certificate.getSubjectX500Principal().getName());
        message.setText("Issued by: " + certificate.getIssuerX500Principal().getName()
                + "\nValid from: " + certificate.getNotBefore()
                + "\nValid until: " + certificate.getNotAfter());
    }

    /** The certificate view has only the two buttons it was made with. */
    @Override
    public void setButtons(int b1, int b2, int b3, Runnable on1, Runnable on2, Runnable on3) {
        super.setButtons(btn1, btn2, 0, onBtn1, onBtn2, null);
    }
}
