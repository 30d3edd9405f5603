/*
 * Robolectric tests of AgreementActivity, the screen shown before the game. Agreeing starts
 * MainActivity and finishes the screen, and disagreeing starts nothing but still finishes it. A
 * second instance created while one is open hands its intent to YSDK and closes. AgreementActivity
 * holds the open instance in the static field mActivity, so freshProcess clears it before each
 * test; each test then starts as on a cold launch.
 */
package com.platform.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.example.yingyongbao.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class AgreementActivityTest {

    @Before
    public void freshProcess() throws Exception {
        // a test that leaves its screen open still holds it
        Field held = AgreementActivity.class.getDeclaredField("mActivity");
        // setAccessible lets the test write the field whatever its access; passing null as the
        // target works because the field is static.
        held.setAccessible(true);
        held.set(null, null);
    }

    @Test
    public void agreeingStartsTheGameActivity() {
        // Robolectric builds the application class the manifest names, so this checks the test
        // runs under MiApplication.
        assertTrue(RuntimeEnvironment.getApplication() instanceof MiApplication);
        AgreementActivity agreement = Robolectric.buildActivity(AgreementActivity.class).setup().get();
        agreement.findViewById(R.id.agreement_agree).performClick();

        Intent next = shadowOf(agreement).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Agreeing also finishes the agreement screen, not just starts the game.
        assertTrue(agreement.isFinishing());

        MainActivity game = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // MainActivity.instances should refer to the activity that was just set up from the
        // agreement's intent.
        assertEquals(game, MainActivity.instances);
        System.out.println("MainActivity started from AgreementActivity: " + game);
    }

    @Test
    public void aLaunchAfterTheFirstScreenClosedShowsTheAgreementAgain() {
        ActivityController<AgreementActivity> first = Robolectric.buildActivity(AgreementActivity.class).setup();
        first.get().findViewById(R.id.agreement_agree).performClick();
        // Destroying the first screen has to release the held instance; otherwise the next launch
        // would count as a second instance and close at once.
        first.pause().stop().destroy();

        AgreementActivity again = Robolectric.buildActivity(AgreementActivity.class).setup().get();
        assertFalse(again.isFinishing());
        again.findViewById(R.id.agreement_agree).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void disagreeingOpensNothing() {
        AgreementActivity agreement = Robolectric.buildActivity(AgreementActivity.class).setup().get();
        agreement.findViewById(R.id.agreement_disagree).performClick();
        assertNull(shadowOf(agreement).getNextStartedActivity());
        assertTrue(agreement.isFinishing());
    }

    @Test
    public void aSecondInstanceHandsItsIntentToYsdkAndCloses() {
        AgreementActivity first = Robolectric.buildActivity(AgreementActivity.class).setup().get();
        AgreementActivity second = Robolectric.buildActivity(AgreementActivity.class).setup().get();
        assertFalse(first.isFinishing());
        assertTrue(second.isFinishing());
        // NativeSide.ysdk reads the calls logged under YSDKApi's tag, where handleIntent is
        // recorded with the intent's text.
        assertTrue(NativeSide.ysdk().contains("handleIntent " + second.getIntent()));

        // A new intent reaching the surviving screen is forwarded to YSDK as well, and the action
        // "wakeup" shows up in the logged text.
        first.onNewIntent(new Intent("wakeup"));
        assertTrue(NativeSide.last(NativeSide.ysdk()).contains("wakeup"));
    }
}
