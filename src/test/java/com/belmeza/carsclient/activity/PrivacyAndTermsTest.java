/*
 * Follows the agreement link on the login screen into PrivacyPolicyActivity and checks the URL its
 * WebView loads. It also checks that TermsActivity shows its HTML agreement as plain text under
 * the title 用户协议. The link is found as the first ClickableSpan in the agreement text and fired
 * through its onClick, as a tap would.
 */
package com.belmeza.carsclient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.belmeza.carsclient.AppTest;
import com.belmeza.carsclient.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The agreement link opens the privacy policy page; the terms screen shows the agreement as text. */
public class PrivacyAndTermsTest extends AppTest {

    @Test
    public void agreementLinkOpensPrivacyPolicyPage() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextView agree = login.findViewById(R.id.agree_login);
        Spanned s = (Spanned) agree.getText();
        // Only the first clickable span is used; the text it covers must be exactly the bracketed
        // title.
        ClickableSpan[] links = s.getSpans(0, s.length(), ClickableSpan.class);
        assertEquals("《用户协议和隐私条款》", s.subSequence(s.getSpanStart(links[0]), s.getSpanEnd(links[0])).toString());
        links[0].onClick(agree);
        // The intent the span started is opened here, so the policy page runs its own setup and
        // loads its page.
        PrivacyPolicyActivity policy = open(nextStarted(login));
        String url = shadowOf((WebView) policy.findViewById(R.id.webView)).getLastLoadedUrl();
        assertEquals("http://privacy.example:2280/update/agreement.html", url);
    }

    @Test
    public void termsShowHtmlAgreementAsText() {
        TermsActivity terms = Robolectric.buildActivity(TermsActivity.class).setup().get();
        String shown = text(terms.getWindow().getDecorView(), R.id.tv_text);
        assertTrue(shown.contains("使用本应用即表示您同意本协议"));
        // No raw <p> tag may remain, which shows the HTML was rendered rather than shown as
        // source.
        assertFalse(shown.contains("<p>"));
        assertEquals("用户协议", terms.getTitle());
    }
}
