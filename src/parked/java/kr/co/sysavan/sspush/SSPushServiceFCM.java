package kr.co.sysavan.sspush;

import android.net.Uri;
import android.os.Bundle;

import androidx.collection.SimpleArrayMap;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.NotificationParams;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;
import java.util.Set;

import kotlin.Lazy;
import kotlin.text.StringsKt;

import kotlinx.coroutines.Dispatchers;

import kr.co.sysavan.sscore.LogConfig;
import kr.co.sysavan.sscore.Logger;

import coroutine.CoroutineLauncher;

import parsing.PushMessageParser;

import push.PushMessage;
import push.ReceivedMessageHandler;

public final class SSPushServiceFCM extends FirebaseMessagingService {
    @Override // com.google.firebase.messaging.FirebaseMessagingService
    public final void onMessageReceived(RemoteMessage remoteMessage) {
        String str;
        RemoteMessage.Notification notification = remoteMessage.notification;
        Bundle bundle = remoteMessage.bundle;
        if (notification == null && NotificationParams.isNotification(bundle)) {
            remoteMessage.notification = new RemoteMessage.Notification(new NotificationParams(bundle));
        }
        RemoteMessage.Notification currentNotification = remoteMessage.notification;
        String json = (String) ((SimpleArrayMap) remoteMessage.getData()).getOrDefault("sspush_json", null);
        PushMessage object;
        if (json == null || StringsKt.isBlank(json)) {
            // no custom payload: build the message from the notification part
            if (currentNotification == null) {
                return;
            }
            String string = bundle.getString("google.message_id");
            if (string == null) {
                string = bundle.getString("message_id");
            }
            if (string == null) {
                str = "";
            } else {
                str = string;
            }
            String niconame = currentNotification.title;
            if (niconame == null) {
                niconame = "";
            }
            String str2 = niconame;
            String body = currentNotification.body;
            if (body == null) {
                body = "";
            }
            String str3 = body;
            String pngPictureUrl = currentNotification.imageUrl;
            Uri parse = pngPictureUrl != null ? Uri.parse(pngPictureUrl) : null;
            String pictureUrl = "";
            if (parse != null) {
                String uri = parse.toString();
                if (uri != null) {
                    pictureUrl = uri;
                }
                object = new PushMessage(pictureUrl, str2, str3, str, 2017);
            } else {
                object = new PushMessage(pictureUrl, str2, str3, str, 2017);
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
        CoroutineLauncher.launch(Dispatchers.getIO(), new ReceivedMessageHandler(object, bundle3, null));
    }

    @Override // com.google.firebase.messaging.FirebaseMessagingService
    public final void onNewToken(String str) {
        Lazy lazy = SSPush_FCM.logger;
        Logger pushToken = (Logger) SSPush_FCM.logger.getValue();
        LogConfig logger = Logger.config;
        pushToken.info("onNewToken()", null);
        new SSPush_FCM().updateToken(str);
    }
}
