// Plain stand-in for the camera QR-code scanner (no camera here): the code is typed into its one
// field; the button returns it as SMRESULT with result code 5, back returns nothing (result 0).
package scanner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class ScanActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText code = new EditText(this);
        code.setHint("二维码内容");
        Button done = new Button(this);
        done.setText("确定");
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(5, new Intent().putExtra("SMRESULT", code.getText().toString()));
                finish();
            }
        });
        layout.addView(code);
        layout.addView(done);
        setContentView(layout);
    }
}
