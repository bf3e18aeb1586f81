/*
 * The dialog is built from the intent that started it. It reads the package name and places it in
 * the message. Either button ends the dialog, and the uninstall button first hands the package to
 * the system uninstaller.
 */
package ralvalio.app.booster;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * Dialog shown when a newly installed app is on the blacklist: it names the package and offers to
 * uninstall it.
 */
public class ThreatDialogActivity extends Activity implements View.OnClickListener {
    private String packageName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_threat_dialog);
        // The sender has to use this exact extra key. If it does not, packageName stays null.
        packageName = getIntent().getStringExtra("EXTRA_PCK_NAME");
        ((TextView) findViewById(R.id.tv_threat_message)).setText(getString(R.string.threat_message, packageName));
        findViewById(R.id.btn_uninstall).setOnClickListener(this);
        findViewById(R.id.btn_close).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_uninstall)
            startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName)));
        // This runs for both buttons, so the dialog also closes after it starts the uninstall
        // prompt.
        finish();
    }
}
