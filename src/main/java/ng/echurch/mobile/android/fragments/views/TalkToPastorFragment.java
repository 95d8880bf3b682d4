/*
 * Lets the user write a title and a message and mails them to the pastor address held in the
 * church profile. onCreateView inflates the layout, titles the action bar and binds the views.
 * onViewCreated themes the send button and installs a handler: it checks that both fields are
 * filled, shows a progress dialog and calls MailSenderHelper.sendMail, whose callback closes the
 * dialog and reports the result.
 */
package ng.echurch.mobile.android.fragments.views;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.gson.JsonObject;
import com.indris.material.RippleView;
import com.koushikdutta.async.future.FutureCallback;

import ng.echurch.mobile.android.R;
import ng.echurch.mobile.android.custom.ui.CustomProgressDialog;
import ng.echurch.mobile.android.misc.ThemeUtil;
import ng.echurch.mobile.android_eng.engine.dt.BaseChurchProfile;
import ng.echurch.mobile.android_eng.engine.helpers.MailSenderHelper;

public class TalkToPastorFragment extends Fragment {

    final String TAG = getClass().getSimpleName();
    @Bind(R.id.title)
    EditText messageTitle;
    @Bind(R.id.message)
    EditText messageBody;
    @Bind(R.id.sendMessage)
    RippleView sendMessage;
    BaseChurchProfile bcp;

    public TalkToPastorFragment() {

    }

    /**
     * bcp comes from this constructor. The no-arg constructor leaves it null until onCreate reads
     * the saved profile; both onViewCreated and the send handler read it.
     */
    public TalkToPastorFragment(BaseChurchProfile bcp) {
        this.bcp = bcp;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is kept across activity re-creation along with its bcp, so the
        // saved-profile fallback below only runs for a fresh no-argument instance.
        setRetainInstance(true);
        if (bcp == null) bcp = new HelperFragment(getActivity()).getSavedProfile();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates through the activity's inflater, not the one passed in; container is given only
        // for layout parameters.
        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_talkto_pastor, container, false);
        new HelperFragment(getActivity()).restoreActionBar(getTitle());
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // If the theme lookup throws, the stack trace is printed and the button keeps its layout
        // background.
        try {
            sendMessage.setBackgroundResource(ThemeUtil.getDrawableBackground(bcp.getTheme_id()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        sendMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String title = messageTitle.getText().toString();
                final String body = messageBody.getText().toString();
                // Both fields must be non-empty. Otherwise no dialog appears and no mail is sent,
                // only a toast.
                if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(body)) {
                    final CustomProgressDialog dialog = new CustomProgressDialog(getActivity(), "Sending message...");
                    dialog.show();
                    // The sender profile and the recipient both come from bcp, so it must be set
                    // by this point.
                    MailSenderHelper.sendMail(getActivity(), bcp, title, body, bcp.getPastorEmail(), new FutureCallback<JsonObject>() {
                        @Override
                        public void onCompleted(Exception e, JsonObject result) {
                            dialog.dismiss();
                            // An error or a null result counts as a network error. Status 1 clears
                            // both fields; any other status keeps the text so the user can resend.
                            // The toasts take the button's context, which stays set after the
                            // user has left the screen.
                            if (e == null && result != null) {
                                if (result.get("status").getAsInt() == 1) {
                                    Toast.makeText(v.getContext(), "Message sent!", Toast.LENGTH_SHORT).show();
                                    messageTitle.setText("");
                                    messageBody.setText("");
                                } else {
                                    Toast.makeText(v.getContext(), "Message sending failed!", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(v.getContext(), "Network error!", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } else {
                    Toast.makeText(getActivity(), "Message title or body missing", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    String getTitle() {
        return "Talk to pastor";
    }

}
