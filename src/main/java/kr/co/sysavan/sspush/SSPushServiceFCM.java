/*
 * Firebase messaging service that turns each received message into a PushMessage and hands it,
 * with every data entry copied into a Bundle, to a ReceivedMessageHandler run on the IO
 * dispatcher. The message is parsed from the sspush_json data entry when that entry is present and
 * non-blank; otherwise it is built from the notification part. A message with neither, or with
 * JSON the parser returns null for, is dropped. New tokens are forwarded to SSPush_FCM.
 */
package kr.co.sysavan.sspush;

import android.net.Uri;
import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.text.StringsKt;

import kotlinx.coroutines.Dispatchers;

import parsing.PushMessageParser;

import push.PushMessage;
import push.ReceivedMessageHandler;

public final class SSPushServiceFCM extends FirebaseMessagingService {
    @Override // com.google.firebase.messaging.FirebaseMessagingService
    public final void onMessageReceived(RemoteMessage remoteMessage) {
        String messageId;
        RemoteMessage.Notification currentNotification = remoteMessage.getNotification();
        String json = remoteMessage.getData().get("sspush_json");
        PushMessage message;
        if (json == null || StringsKt.isBlank(json)) {
            // no custom payload: build the message from the notification part
            if (currentNotification == null) {
                return;
            }
            // Missing id, title or body become empty strings, so PushMessage always gets non-null
            // text; for example, a notification with only a title yields body "".
            String id = remoteMessage.getMessageId();
            if (id == null) {
                messageId = "";
            } else {
                messageId = id;
            }
            String title = currentNotification.getTitle();
            if (title == null) {
                title = "";
            }
            String body = currentNotification.getBody();
            if (body == null) {
                body = "";
            }
            Uri imageUri = currentNotification.getImageUrl();
            // The picture URL stays "" when the notification carries no image.
            String pictureUrl = "";
            if (imageUri != null) {
                String uri = imageUri.toString();
                if (uri != null) {
                    pictureUrl = uri;
                }
                message = new PushMessage(null, pictureUrl, title, body, messageId);
            } else {
                message = new PushMessage(null, pictureUrl, title, body, messageId);
            }
        } else {
            message = PushMessageParser.parse(json);
            if (message == null) {
                return;
            }
        }
        // All data entries, including sspush_json itself, are copied, so the handler sees the raw
        // payload alongside the parsed message.
        Bundle data = new Bundle();
        Map<String, String> map = remoteMessage.getData();
        for (Map.Entry<String, String> next : map.entrySet()) {
            data.putString(next.getKey(), next.getValue());
        }
        // Dispatching to IO lets onMessageReceived return at once while the handler works on a
        // background thread.
        Dispatchers.getIO().dispatch(EmptyCoroutineContext.INSTANCE, new ReceivedMessageHandler(message, data));
    }

    @Override // com.google.firebase.messaging.FirebaseMessagingService
    public final void onNewToken(String token) {
        SSPush_FCM.logger.getValue().info("onNewToken()", null);
        // A fresh SSPush_FCM instance is created for each token only to forward it.
        new SSPush_FCM().updateToken(token);
    }
}
