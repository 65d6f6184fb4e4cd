/*
 * Provides a feedback form: a text box with a character counter, a send button, and a help text
 * whose links open screens inside the app. Typing updates the counter and enables sending only for
 * non-blank text. Sending shows a progress dialog and starts a FeedbackTask that reports back
 * through onSuccess or onError. Both callbacks hide the progress dialog and show a toast, and a
 * success also closes the activity. onCreateView rebuilds the help text so that its HTML links are
 * handled by HelpLinkSpan instead of being opened as URLs.
 */
package com.quadera.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quadera.android.App;
import com.quadera.android.R;
import com.quadera.android.activity.SettingsControler;
import com.quadera.android.activity.UrlView;
import com.quadera.android.base.BackgroundTask;
import com.quadera.android.base.BaseFragment;
import com.quadera.android.base.BaseTitleActivity;
import com.quadera.android.view.ProgressDialogFragment;
import com.quadera.android.ws.FeedbackTask;

public final class FeedbackFragment extends BaseFragment implements TextWatcher, View.OnClickListener,
    BackgroundTask.ResultCallback {

  private EditText feedbackEditText;

  private TextView counterView;

  private Button sendButton;

  /**
   * The task can report from another thread, so the UI work is posted with runOnUiThread. It is
   * skipped if the fragment has no activity.
   */
  @Override
  public final void onError(final Exception e) {
    if (getActivity() != null) {
      getActivity().runOnUiThread(new Runnable() {
        @Override
        public void run() {
          ProgressDialogFragment.hideProgress((BaseTitleActivity) getActivity());
          Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }
      });
    }
  }

  @Override
  public final void onSuccess(final Object object) {
    // The task's result is expected to be the message String that is shown to the user.
    final String message = (String) object;
    if (getActivity() != null) {
      getActivity().runOnUiThread(new Runnable() {
        @Override
        public void run() {
          ProgressDialogFragment.hideProgress((BaseTitleActivity) getActivity());
          Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        }
      });
      // Closes the feedback screen after a successful send.
      getActivity().finish();
    }
  }

  @Override
  public final void afterTextChanged(final Editable s) {
    // Shows the untrimmed character count over the resource limit. For example, typing "hi " shows
    // "3/" followed by the limit.
    counterView.setText(Integer.toString(feedbackEditText.getText().toString().length()) + "/"
        + getResources().getInteger(R.integer.feedback_text));

    // Blank input such as "   " still counts toward the counter but leaves sending disabled,
    // because it is trimmed before the length check.
    sendButton.setEnabled(feedbackEditText.getText().toString().trim().length() > 0);
  }

  @Override
  public final void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {}

  private TextView linksHelpView;

  /**
   * Replaces the help text's URL spans. The link target is one of the codes "1" or "2" filled into
   * the HTML, not a real URL.
   */
  private final class HelpLinkSpan extends ClickableSpan {

    private String url;

    HelpLinkSpan(final String url) {
      this.url = url;
    }

    @Override
    public final void onClick(final View widget) {
      // "1" opens SettingsControler with fragment key 7, and "2" opens UrlView with value 11. Any
      // other link code does nothing.
      switch (url) {
        case "1":
          final Intent intent = new Intent(getActivity(), SettingsControler.class);
          intent.putExtra("settings_fragment_key", 7);
          startActivity(intent);
          break;
        case "2":
          final Intent urlIntent = new Intent(getActivity(), UrlView.class);
          urlIntent.putExtra("url_web_view_value", 11);
          startActivity(urlIntent);
          break;
        default:
          break;
      }
    }
  }

  @Override
  public final void onClick(final View v) {
    switch (v.getId()) {
      case R.id.btSendFeedback:
        // The progress dialog stays up until onSuccess or onError hides it.
        ProgressDialogFragment.showProgress((BaseTitleActivity) getActivity(),
            getString(R.string.setting_feedback_progress));
        new FeedbackTask(App.getWsClient(), this, feedbackEditText.getText().toString(), App.getInstance()).start();
        break;
      default:
        break;
    }
  }

  @Override
  public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
    final View view = inflater.inflate(R.layout.fragment_settings_feedback, container, false);
    sendButton = (Button) view.findViewById(R.id.btSendFeedback);
    sendButton.setOnClickListener(this);
    // Sending starts out disabled because the text box begins empty, and afterTextChanged enables
    // it later.
    sendButton.setEnabled(false);
    feedbackEditText = (EditText) view.findViewById(R.id.edTextFeedback);
    counterView = (TextView) view.findViewById(R.id.tvCounter);
    feedbackEditText.addTextChangedListener(this);

    linksHelpView = (TextView) view.findViewById(R.id.tvLinksHelp);
    // The help string's two placeholders become link targets "1" and "2", which HelpLinkSpan later
    // compares against.
    linksHelpView.setText(Html.fromHtml(String.format(getString(R.string.settings_feedback_help), "1", "2")));
    linksHelpView.setMovementMethod(LinkMovementMethod.getInstance());
    final CharSequence text = linksHelpView.getText();
    if (text instanceof Spannable) {
      final int end = text.length();
      final Spannable spannable = (Spannable) linksHelpView.getText();
      final URLSpan[] urls = spannable.getSpans(0, end, URLSpan.class);
      final SpannableStringBuilder span = new SpannableStringBuilder(text);
      // Removes every span, including the URLSpans. The loop then puts a HelpLinkSpan at each
      // link's original start and end, and the offsets still match because the text itself is
      // unchanged.
      span.clearSpans();
      // replace the plain URL spans with spans that open the in-app screens
      for (URLSpan url : urls) {
        span.setSpan(new HelpLinkSpan(url.getURL()), spannable.getSpanStart(url), spannable.getSpanEnd(url),
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      }

      linksHelpView.setText(span);
    }

    return view;
  }

  @Override
  public final void onDestroy() {
    // Hides the keyboard before the fragment is torn down.
    hideKeyboard(feedbackEditText);
    super.onDestroy();
  }

  @Override
  public final void onTextChanged(final CharSequence s, final int start, final int before, final int count) {}
}
