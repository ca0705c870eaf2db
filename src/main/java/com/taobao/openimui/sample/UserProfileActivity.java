/*
 * Builds a profile screen in code from the UserInfo passed in the intent and from the current chat
 * kit, and closes at once if either is missing. The name comes from the kit's contact service and
 * the id from UserInfo. When the profile is the logged-in user's own, only those two lines are
 * shown. Otherwise a contact-state label, an add-contact button and a chat button are added.
 * showContactState keeps exactly one of the first two visible according to hasContact, and a
 * successful addContact sets that flag and refreshes them.
 */
package com.taobao.openimui.sample;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.renvevik.android.activity.BaseActivity;
import com.taobao.openimui.entity.UserInfo;

/**
 * 用户资料（参数 "im_userinfo"）：名字和 id；不是联系人时可以加为联系人，不是自己时可以发消息
 */
public class UserProfileActivity extends BaseActivity {

    private YWIMKit mIMKit;
    private UserInfo userInfo;
    private TextView contactState;
    private Button addContact;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIMKit = LoginSampleHelper.getInstance().getIMKit();
        userInfo = (UserInfo) getIntent().getSerializableExtra("im_userinfo");
        // Without a kit there is no contact service or chat intent to use, and without userInfo
        // there is no id, so the screen finishes before any view is built.
        if (mIMKit == null || userInfo == null) {
            finish();
            return;
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView name = new TextView(this);
        name.setTextSize(20);
        name.setText(mIMKit.getContactService().getContactProfileInfo(userInfo.getUserId()).getShowName());
        root.addView(name);
        TextView id = new TextView(this);
        id.setText("ID：" + userInfo.getUserId());
        root.addView(id);
        setContentView(root);
        // Returning here leaves contactState and addContact null, so showContactState may only run
        // after both are created below.
        if (userInfo.getUserId().equals(mIMKit.getIMCore().getLoginUserId())) {
            return;
        }

        contactState = new TextView(this);
        contactState.setText("已是联系人");
        root.addView(contactState);
        addContact = new Button(this);
        addContact.setText("加为联系人");
        addContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIMKit.getContactService().addContact(userInfo.getUserId(), new IWxCallback() {
                    @Override
                    public void onSuccess(Object... result) {
                        // The flag is set before showContactState so that the label replaces the
                        // button in the same refresh.
                        userInfo.setHasContact(true);
                        showContactState();
                    }

                    @Override
                    public void onProgress(int progress) {
                    }

                    @Override
                    public void onError(int code, String info) {
                        // On failure only the SDK's message is shown; the button stays visible for
                        // another try.
                        showToast(info);
                    }
                });
            }
        });
        root.addView(addContact);
        // This first call sets the initial state, for example hiding the button when the user is
        // already a contact.
        showContactState();

        Button chat = new Button(this);
        chat.setText("发消息");
        chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chat intent comes from the same kit, so the chat opens under the account
                // that is logged in.
                startActivity(mIMKit.getChattingActivityIntent(userInfo.getUserId()));
            }
        });
        root.addView(chat);
    }

    private void showContactState() {
        contactState.setVisibility(userInfo.isHasContact() ? View.VISIBLE : View.GONE);
        addContact.setVisibility(userInfo.isHasContact() ? View.GONE : View.VISIBLE);
    }
}
