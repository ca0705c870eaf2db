/*
 * Adds custom reply-bar items and card messages to the chat page. A reply-bar tap records its
 * conversation in the static sConversation and opens a picker or the question form. Those screens
 * later call the static listeners or sendQuestion, which build a card JSON with card and post it
 * through send to that recorded conversation. For incoming messages, cardOf recognises cards,
 * which then get a one-line text and, for question and contact cards, a click target.
 */
package com.taobao.openimui.sample;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMChattingPageOperateion;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWCustomMessageBody;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageChannel;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.renvevik.android.activity.PublishQuestionActivity;
import com.renvevik.android.activity.QuestionDetailActivity;
import com.renvevik.android.utils.UserUtils;
import com.taobao.openimui.entity.SubmitQuesiton;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

/**
 * 聊天界面的自定义操作：输入栏的"名片"（SelectContactToSendCardActivity 选联系人或群组发名片）和"提问"
 * （PublishQuestionActivity 发布后把问题卡片发到这个会话），以及名片、问题卡片的显示和点击。
 * 卡片是自定义消息，内容为 JSON，customizeMessageType 区分 card_question / card_contact / card_tribe。
 */
public class ChattingOperationCustomSample extends IMChattingPageOperateion {
    private static final String ITEM_CARD = "名片";
    private static final String ITEM_QUESTION = "提问";
    /**
     * The presence of this key marks a message as a card, and its value picks the card type.
     */
    private static final String TYPE = "customizeMessageType";
    private static final String CARD_QUESTION = "card_question";
    private static final String CARD_CONTACT = "card_contact";
    private static final String CARD_TRIBE = "card_tribe";

    /** 用了输入栏操作的会话，选好的名片和发布的问题发到这里 */
    private static YWConversation sConversation;

    public interface SelectContactListener {
        void onSelectCompleted(List<IYWContact> contacts);
    }

    public interface SelectTribeListener {
        void onSelectCompleted(List<YWTribe> tribes);
    }

    /**
     * Sends one contact card per selected contact, each as its own message.
     */
    public static SelectContactListener selectContactListener = new SelectContactListener() {
        @Override
        public void onSelectCompleted(List<IYWContact> contacts) {
            for (IYWContact contact : contacts) {
                send(card(CARD_CONTACT, "userId", contact.getUserId(), "name", contact.getShowName()), "[名片]");
            }
        }
    };

    public static SelectTribeListener selectTribeListener = new SelectTribeListener() {
        @Override
        public void onSelectCompleted(List<YWTribe> tribes) {
            for (YWTribe tribe : tribes) {
                send(card(CARD_TRIBE, "tribeId", tribe.getTribeId(), "name", tribe.getTribeName()), "[群名片]");
            }
        }
    };

    public ChattingOperationCustomSample(Pointcut pointcut) {
        super(pointcut);
    }

    /**
     * 把刚发布的问题作为问题卡片发到会话里（字段同 QuestionDetailActivity 转发的卡片）
     */
    public static void sendQuestion(SubmitQuesiton question) {
        send(card(CARD_QUESTION, "questId", question.getID(), "questScore", question.getQ_SCORE(),
                "questTitle", question.getQ_TITLE(), "questContent", question.getQ_CONTENT(),
                "questUrl", question.getIMAGES_LARGE(), "questGrade", question.getGRADE_NAME(),
                "questSubject", question.getSUBJECT_NAME()), "[问答]");
    }

    /**
     * keyValues must alternate String keys and their values, e.g. (CARD_TRIBE, "tribeId", id,
     * "name", name) gives {customizeMessageType: card_tribe, tribeId: id, name: name}. An odd
     * count throws ArrayIndexOutOfBoundsException, and a null value leaves its key out.
     */
    private static JSONObject card(String type, Object... keyValues) {
        JSONObject json = new JSONObject();
        try {
            json.put(TYPE, type);
            for (int i = 0; i < keyValues.length; i += 2) {
                json.put((String) keyValues[i], keyValues[i + 1]);
            }
        } catch (JSONException e) {
        }
        return json;
    }

    private static void send(JSONObject card, String summary) {
        YWIMKit imKit = LoginSampleHelper.getInstance().getIMKit();
        // Without a kit, or without a conversation chosen from the reply bar, the card is silently
        // dropped.
        if (imKit == null || sConversation == null) {
            return;
        }
        YWCustomMessageBody body = new YWCustomMessageBody();
        body.setContent(card.toString());
        body.setSummary(summary);
        imKit.getConversationService().sendMessage(sConversation, YWMessageChannel.createCustomMessage(body), null);
    }

    /** 卡片的 JSON，不是卡片时为 null */
    private static JSONObject cardOf(YWMessage message) {
        try {
            JSONObject json = new JSONObject(message.getMessageBody().getContent());
            // Valid JSON without the type key, and content that is not JSON, are both treated as
            // ordinary messages.
            return json.has(TYPE) ? json : null;
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public List<String> getReplyBarItems() {
        // The order here fixes the indices handled in onReplyBarItemClick.
        return Arrays.asList(ITEM_CARD, ITEM_QUESTION);
    }

    @Override
    public void onReplyBarItemClick(Activity chatting, YWConversation conversation, int index) {
        sConversation = conversation;
        // Any item other than the card one opens the question form.
        if (ITEM_CARD.equals(getReplyBarItems().get(index))) {
            chatting.startActivity(new Intent(chatting, SelectContactToSendCardActivity.class));
        } else {
            chatting.startActivity(new Intent(chatting, PublishQuestionActivity.class));
        }
    }

    @Override
    public String getCustomMessageText(YWMessage message) {
        JSONObject card = cardOf(message);
        if (card == null) {
            return null;
        }
        // optString gives an empty string when the key is missing, so a blank or unknown type
        // falls through to null.
        String type = card.optString(TYPE);
        if (CARD_QUESTION.equals(type)) {
            // For example, a title Fractions with score 5 shows as the question label, the title
            // and 5 in brackets; a missing score shows 0.
            return "[问答] " + card.optString("questTitle") + "（" + card.optInt("questScore") + "分）";
        } else if (CARD_CONTACT.equals(type)) {
            return "[名片] " + card.optString("name");
        } else if (CARD_TRIBE.equals(type)) {
            return "[群名片] " + card.optString("name");
        }
        return null;
    }

    @Override
    public boolean onMessageClick(Activity chatting, YWMessage message) {
        JSONObject card = cardOf(message);
        if (card == null) {
            return false;
        }
        String type = card.optString(TYPE);
        // Tribe cards and unknown types return false, leaving the click unhandled here.
        if (CARD_QUESTION.equals(type)) {
            Intent intent = new Intent(chatting, QuestionDetailActivity.class);
            // optInt gives 0 when questId is missing or is not a number.
            intent.putExtra(QuestionDetailActivity.QUESTIONID, card.optInt("questId"));
            chatting.startActivity(intent);
            return true;
        } else if (CARD_CONTACT.equals(type)) {
            UserUtils.startUserProfile(card.optString("userId"), chatting);
            return true;
        }
        return false;
    }
}
