/*
 * Logs bob in with LoginTest's type and click helpers and works the security question dialog his
 * login brings up. askQuestion returns that dialog once it is showing, and answer types into it
 * and presses OK. A right answer completes the login and starts LogoutService. An empty answer is
 * refused straight after the click with a toast, and a wrong answer is refused with a later toast.
 * In both refused cases the dialog stays open.
 */
package com.nortara.mobileclient.activity;

import static com.nortara.mobileclient.TestSupport.*;
import static com.nortara.mobileclient.activity.LoginTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.nortara.mobileclient.R;
import com.nortara.mobileclient.intentservice.LogoutService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Bob's login asks one of his security questions; the answer completes the login. */
@RunWith(RobolectricTestRunner.class)
public class SecurityQuestionTest {
    @Before
    public void stub() throws Exception {
        startStub();
    }

    @Test
    public void rightAnswerLogsIn() {
        ActivityLogin login = openLogin("Stub Exchange");
        Dialog question = askQuestion(login);
        String text = ((TextView) question.findViewById(R.id.question_tv)).getText().toString();
        assertTrue(text, text.equals("What was the name of your first pet?") || text.equals("In which city were you born?"));
        answer(question, text.contains("pet") ? "rex" : "springfield");
        waitForHome(login);
        // getBooleanExtra defaults to true here, so the false assertion needs the isLogout extra
        // to be present and set to false.
        Intent ping = shadowOf(login).getNextStartedService();
        assertEquals(LogoutService.class.getName(), ping.getComponent().getClassName());
        assertFalse(ping.getBooleanExtra("isLogout", true));
    }

    @Test
    public void emptyAndWrongAnswers() {
        ActivityLogin login = openLogin("Stub Exchange");
        Dialog question = askQuestion(login);
        answer(question, "");
        // Read right after the click without waiting, so the refusal of an empty answer comes with
        // the click itself.
        assertEquals("Please enter the answer", ShadowToast.getTextOfLatestToast());
        assertTrue(question.isShowing());

        answer(question, "nobody");
        // The wrong-answer toast comes after the click, so the test waits for its text.
        waitFor(() -> "Invalid answer".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(question.isShowing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    /** Logs in as bob and waits for the security question dialog. */
    private static Dialog askQuestion(ActivityLogin login) {
        type(login, "bob", "bob123");
        click(login, R.id.btnLogin);
        Dialog[] shown = new Dialog[1];
        waitFor(() -> {
            // getShownDialogs lists every dialog shown so far, so closed dialogs and dialogs
            // without a question view are skipped.
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing() && dialog.findViewById(R.id.question_tv) != null) {
                    shown[0] = dialog;
                }
            }
            return shown[0] != null;
        });
        return shown[0];
    }

    private static void answer(Dialog question, String answer) {
        ((EditText) question.findViewById(R.id.editText_question)).setText(answer);
        question.findViewById(R.id.btn_question_ok).performClick();
        waitFor(() -> true);
    }
}
