package newsdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.example.yingyongbao.R;

/**
 * The start screen: the user agreement. Agreeing goes on to the game with startToMain(); disagreeing closes the app.
 */
public class UserAgreementActivity extends Activity {
    /** The game code from the app's config; it picks the game's activity. */
    protected String gn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gn = getString(R.string.gn);
        setContentView(R.layout.user_agreement);
        findViewById(R.id.agreement_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startToMain();
            }
        });
        findViewById(R.id.agreement_disagree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishAffinity();
            }
        });
    }

    public void startToMain() {
    }
}
