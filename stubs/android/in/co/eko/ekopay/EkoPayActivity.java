// Stand-in for in.co.eko.ekopay.EkoPayActivity (the Eko AEPS SDK activity that drives the
// biometric device; the SDK is not served by any registry). There is no device here: started
// with the SDK settings bundle (environment, product, initiator_id, user_code, ...), it finishes
// at once with RESULT_OK and a "result" extra (a JSON string) built from what it was given.
package in.co.eko.ekopay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class EkoPayActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        JSONObject result = new JSONObject();
        try {
            if (extras != null) {
                result.put("environment", extras.getString("environment"));
                result.put("product", extras.getString("product"));
                result.put("initiator_id", extras.getString("initiator_id"));
                result.put("user_code", extras.getString("user_code"));
            }
            result.put("message", "No biometric device");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Intent data = new Intent();
        data.putExtra("result", result.toString());
        setResult(RESULT_OK, data);
        finish();
    }
}
