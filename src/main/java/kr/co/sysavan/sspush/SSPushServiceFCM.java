package kr.co.sysavan.sspush;

import android.net.Uri;
import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;
import java.util.Set;

import kotlin.Lazy;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.text.StringsKt;

import kotlinx.coroutines.Dispatchers;

import kr.co.sysavan.sscore.Logger;

import parsing.PushMessageParser;

import push.PushMessage;
import push.ReceivedMessageHandler;

public final class SSPushServiceFCM extends FirebaseMessagingService {
    @Override // com.google.firebase.messaging.FirebaseMessagingService
    public final void onMessageReceived(RemoteMessage remoteMessage) {
        String str;
        RemoteMessage.Notification currentNotification = remoteMessage.getNotification();
        String json = remoteMessage.getData().get("sspush_json");
        PushMessage object;
        if (json == null || StringsKt.isBlank(json)) {
            // no custom payload: build the message from the notification part
            if (currentNotification == null) {
                return;
            }
            String string = remoteMessage.getMessageId();
            if (string == null) {
                str = "";
            } else {
                str = string;
            }
            String niconame = currentNotification.getTitle();
            if (niconame == null) {
                niconame = "";
            }
            String str2 = niconame;
            String body = currentNotification.getBody();
            if (body == null) {
                body = "";
            }
            String str3 = body;
            Uri parse = currentNotification.getImageUrl();
            String pictureUrl = "";
            if (parse != null) {
                String uri = parse.toString();
                if (uri != null) {
                    pictureUrl = uri;
                }
                object = new PushMessage(null, pictureUrl, str2, str3, str);
            } else {
                object = new PushMessage(null, pictureUrl, str2, str3, str);
            }
        } else {
            object = PushMessageParser.parse(json);
            if (object == null) {
                return;
            }
        }
        Bundle bundle3 = new Bundle();
        Map map = remoteMessage.getData();
        for (Map.Entry next : (Set<Map.Entry>) map.entrySet()) {
            bundle3.putString((String) next.getKey(), (String) next.getValue());
        }
        Dispatchers.getIO().dispatch(EmptyCoroutineContext.INSTANCE, new ReceivedMessageHandler(object, bundle3));
    }

    @Override // com.google.firebase.messaging.FirebaseMessagingService
    public final void onNewToken(String str) {
        Lazy lazy = SSPush_FCM.logger;
        Logger pushToken = (Logger) SSPush_FCM.logger.getValue();
        pushToken.info("onNewToken()", null);
        new SSPush_FCM().updateToken(str);
    }
}
