/*
 * Bridges native game code to the SSApi service. The request methods pass their arguments to SSApi
 * along with a listener. Each listener wraps the outcome in a Runnable and hands it to the
 * CommonGLQueueMessage set by setQueueMessage, and that Runnable calls one of the native on...
 * callbacks. Null response objects become "{}" before delivery. Successful meta fetches also store
 * the response, encrypted by setEncryptVal, in one of three static Hashtables, so
 * playerGetLocalMetaByKey can return it later without a request. Until setQueueMessage supplies a
 * queue, every listener result is dropped without reaching native code.
 */
package kr.co.sysavan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;

import java.util.Hashtable;

import kr.co.sysavan.context.AppHolder;
import kr.co.sysavan.ssgamelib.CommonGLQueueMessage;
import kr.co.sysavan.sspatcher.PasswordCipher;
import kr.co.sysavan.sspatcher.SSApi;

import org.json.JSONObject;

/**
 * The static activity field holds an Activity reference for the life of the class, and this
 * annotation stops lint from flagging it.
 */
@SuppressLint({"StaticFieldLeak"})
public final class SSGameIServiceAPI {
    // Assigned only in setActivity.
    private static Activity activity;

    // The listeners and notifier classes reach the static native callbacks through this single
    // instance.
    public static final SSGameIServiceAPI INSTANCE = new SSGameIServiceAPI();
    private static final String defaultSeed = "SEED_PLACEHOLDER";
    // Encrypted cache of meta responses, keyed by meta key. playerGetMetaByKey and
    // playerSetMetaExtensionByKey fill it, playerGetLocalMetaByKey reads it and clearLocalMeta
    // empties it. Hashtable rejects null keys and values, so storing under a null key throws
    // NullPointerException.
    private static final Hashtable<String, Object> info = new Hashtable<>();
    // Encrypted Kakao meta responses, stored by playerGetMetaByKakaoId under the caller's key;
    // clearLocalMeta leaves this table untouched.
    private static final Hashtable<String, Object> kakaoInfo = new Hashtable<>();
    // Encrypted Facebook meta responses, stored by playerGetMetaByFacebookId under the caller's
    // key; clearLocalMeta leaves this table untouched.
    private static final Hashtable<String, Object> facebookInfo = new Hashtable<>();
    // Receives every result Runnable. While it is null, listener results are discarded rather than
    // queued for later.
    private static CommonGLQueueMessage queueMessage;

    // Private, so INSTANCE stays the only object of this class.
    private SSGameIServiceAPI() {
    }

    // Native callbacks implemented outside Java through JNI. The code here calls them only from
    // Runnables that were passed to queueMessage.
    public static final native void onCounter(boolean success, String value, int count);

    // eventApply passes its own eventId as the second argument and the integer result from SSApi
    // as the third.
    public static final native void onEventApply(boolean success, int eventId, int intValue);

    public static final native void onEventList(boolean success, String value);

    public static final native void onPlayerClearMetaByKey(boolean success, String value);

    public static final native void onPlayerGetMetaByFacebookId(boolean success, String value, String value2);

    public static final native void onPlayerGetMetaByKakaoId(boolean success, String value, String value2);

    public static final native void onPlayerGetMetaByKey(boolean success, String value);

    public static final native void onPlayerRegisterToFacebook(boolean success, boolean registered);

    public static final native void onPlayerRegisterToKakao(boolean success, boolean registered);

    public static final native void onPlayerRegisterToRealm(boolean success, boolean registered);

    public static final native void onPlayerSetMetaByKey(boolean success);

    public static final native void onPlayerSetMetaExtensionByKey(boolean success, String value, String value2);

    public static final native void onSendPaymentToKakao(boolean success);

    // Marker subtype that adds no methods to CommonGLQueueMessage.
    public interface SSGameIServiceAPIQueueMessage extends CommonGLQueueMessage {
    }

    // With increase true, sends a counter-detail update carrying 1 and two empty strings; with
    // increase false, only reads the counter. Both responses go to processCounter, which reports
    // the parsed value through onCounter.
    public static final void counter(String key, boolean increase) {
        if (increase) {
            SSApi.Companion.getInstance().setCounterDetail(key, 1, "", "", new SSApi.CounterDetailSetListener() {
                @Override
                public void onSSApiCounterDetailSet(boolean success, String key2, Object obj) {
                    SSGameIServiceAPI.INSTANCE.processCounter(success, key2, obj);
                }
            });
        } else {
            SSApi.Companion.getInstance().getCounterDetail(key, new SSApi.CounterDetailGetListener() {
                @Override
                public void onSSApiCounterDetailGet(boolean success, String key2, Object obj) {
                    SSGameIServiceAPI.INSTANCE.processCounter(success, key2, obj);
                }
            });
        }
    }

    // Applies an event through SSApi and reports the original eventId together with the integer
    // result from SSApi. The Runnable captures both values because the listener runs after
    // eventApply has returned.
    public static final void eventApply(int eventId) {
        SSApi.Companion.getInstance().applyEvent(eventId, new SSApi.EventAppliedListener() {
            @Override
            public void onSSApiEventApplied(final boolean success, final int result) {
                CommonGLQueueMessage commonGLQueueMessage;
                commonGLQueueMessage = SSGameIServiceAPI.queueMessage;
                if (commonGLQueueMessage != null) {
                    // Native code is called only from the queued Runnable, never directly from
                    // this listener.
                    commonGLQueueMessage.run(new Runnable() {
                        final boolean $success;
                        final int $eventId;

                        {
                            this.$success = success;
                            this.$eventId = eventId;
                        }

                        public final void run() {
                            SSGameIServiceAPI.INSTANCE.onEventApply(this.$success, this.$eventId, result);
                        }
                    });
                }
            }
        });
    }

    // Fetches the event list, passing forceUpdate straight to SSApi, and delivers the response's
    // text form through EventListNotifier.
    public static final void eventList(boolean forceUpdate) {
        SSApi.Companion.getInstance().getEventList(forceUpdate, new SSApi.EventListListener() {
            @Override
            public void onSSApiEventList(final boolean success, Object obj) {
                CommonGLQueueMessage commonGLQueueMessage;
                String text = obj != null ? obj.toString() : null;
                String eventList = text;
                // A null response is delivered as "{}", so native code always receives a non-null
                // string.
                if (text == null) {
                    eventList = "{}";
                }

                commonGLQueueMessage = SSGameIServiceAPI.queueMessage;
                if (commonGLQueueMessage != null) {
                    commonGLQueueMessage.run(new EventListNotifier(success, eventList));
                }
            }
        });
    }

    // Looks up key in infoTable and decrypts the entry with the fixed seed string. Returns "" when
    // the key is absent or decryption throws, so callers see those two cases the same way.
    public static final String getDecryptVal(String key, Hashtable<String, Object> infoTable) {
        Object stored = infoTable.get(key);
        if (stored != null) {
            String text = stored.toString();
            try {
                return PasswordCipher.hexAesCodec.decryptString("SEED_PLACEHOLDER", text);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    public static final String getPlayerName() {
        // Returns the name SSApi currently holds, without making a request.
        return SSApi.Companion.getInstance().getPlayerName();
    }

    // Counts as logged in when AppHolder.isBlank does not report the SSApi private key as blank.
    public static final boolean isLoggedIn() {
        return !AppHolder.isBlank(SSApi.Companion.getInstance().getPrivateKey());
    }

    // Empties only info; kakaoInfo and facebookInfo keep their entries.
    public static final void clearLocalMeta() {
        info.clear();
    }

    // Asks SSApi to clear the meta for key and reports through ClearMetaNotifier with the tag
    // SSApi hands back. The local info cache is not touched, so playerGetLocalMetaByKey can still
    // return the old value afterwards.
    public static final void playerClearMetaByKey(String key, String tag) {
        SSApi.Companion.getInstance().clearMeta(key, tag, new SSApi.PlayerClearMetaListener() {
            @Override
            public void onSSApiPlayerClearMeta(final boolean success, String tag2) {
                CommonGLQueueMessage commonGLQueueMessage;

                commonGLQueueMessage = SSGameIServiceAPI.queueMessage;
                if (commonGLQueueMessage != null) {
                    commonGLQueueMessage.run(new ClearMetaNotifier(success, tag2));
                }
            }
        });
    }

    // Reads only the local cache filled by earlier successful playerGetMetaByKey or
    // playerSetMetaExtensionByKey calls, and returns "" for a key that was never cached.
    public static final String playerGetLocalMetaByKey(String key) {
        return getDecryptVal(key, info);
    }

    // Fetches meta tied to a Facebook user id. On success the response is cached, encrypted, in
    // facebookInfo under key. Native code receives the response text and the tag returned by SSApi
    // whether or not the fetch succeeded.
    public static final void playerGetMetaByFacebookId(String userId, String clientId, final String key, String tag) {
        SSApi.Companion.getInstance().getFacebookMeta(userId, clientId, key, tag, new SSApi.PlayerMetaByConnectIdListener() {
            @Override
            public void onSSApiPlayerGetMetaByConnectId(final boolean success, Object obj, final String tag2) {
                final String facebookInfo;
                CommonGLQueueMessage commonGLQueueMessage;
                String text = obj != null ? obj.toString() : null;
                String result = text;
                // A null response becomes "{}", and that is also what gets cached when success is
                // true.
                if (text == null) {
                    result = "{}";
                }

                facebookInfo = result;
                commonGLQueueMessage = SSGameIServiceAPI.queueMessage;
                if (commonGLQueueMessage != null) {
                    commonGLQueueMessage.run(new Runnable() {
                        final boolean $success;
                        final String $tag;
                        final String $facebookInfo;
                        final String $key;

                        {
                            $success = success;
                            $facebookInfo = facebookInfo;
                            $key = key;
                            $tag = tag2;
                        }

                        public final void run() {
                            String metaKey;
                            Hashtable<String, Object> table;
                            // A failed fetch skips caching, so an earlier cached value for key
                            // survives it.
                            if ($success) {
                                metaKey = $key;
                                table = SSGameIServiceAPI.facebookInfo;
                                SSGameIServiceAPI.INSTANCE.setEncryptVal(metaKey, $facebookInfo, table);
                            }

                            SSGameIServiceAPI.INSTANCE.onPlayerGetMetaByFacebookId($success, $facebookInfo, $tag);
                        }
                    });
                }
            }
        });
    }

    // Same flow as playerGetMetaByFacebookId, but through the Kakao call and into kakaoInfo.
    public static final void playerGetMetaByKakaoId(String userId, String clientId, final String key, String tag) {
        SSApi.Companion.getInstance().getKakaoMeta(userId, clientId, key, tag, new SSApi.PlayerMetaByConnectIdListener() {
            @Override
            public void onSSApiPlayerGetMetaByConnectId(final boolean success, Object obj, final String tag2) {
                final String kakaoInfo;
                CommonGLQueueMessage commonGLQueueMessage;
                String text = obj != null ? obj.toString() : null;
                String result = text;
                if (text == null) {
                    result = "{}";
                }

                kakaoInfo = result;
                commonGLQueueMessage = SSGameIServiceAPI.queueMessage;
                if (commonGLQueueMessage != null) {
                    commonGLQueueMessage.run(new Runnable() {
                        final boolean $success;
                        final String $tag;
                        final String $kakaoInfo;
                        final String $key;

                        {
                            $success = success;
                            $kakaoInfo = kakaoInfo;
                            $key = key;
                            $tag = tag2;
                        }

                        public final void run() {
                            String metaKey;
                            Hashtable<String, Object> table;
                            // A failed fetch leaves any earlier kakaoInfo entry for key in place.
                            if ($success) {
                                metaKey = $key;
                                table = SSGameIServiceAPI.kakaoInfo;
                                SSGameIServiceAPI.INSTANCE.setEncryptVal(metaKey, $kakaoInfo, table);
                            }

                            SSGameIServiceAPI.INSTANCE.onPlayerGetMetaByKakaoId($success, $kakaoInfo, $tag);
                        }
                    });
                }
            }
        });
    }

    // Fetches meta for key. A successful response replaces info[key] before onPlayerGetMetaByKey
    // runs, so native code that calls playerGetLocalMetaByKey from that callback already sees the
    // new value.
    public static final void playerGetMetaByKey(final String key) {
        SSApi.Companion.getInstance().getMeta(key, new SSApi.PlayerMetaListener() {
            @Override
            public void onSSApiPlayerGetMeta(final boolean success, Object obj) {
                final String metaInfo;
                CommonGLQueueMessage commonGLQueueMessage;
                String text = obj != null ? obj.toString() : null;
                String result = text;
                if (text == null) {
                    result = "{}";
                }

                metaInfo = result;
                commonGLQueueMessage = SSGameIServiceAPI.queueMessage;
                if (commonGLQueueMessage != null) {
                    commonGLQueueMessage.run(new Runnable() {
                        final boolean $success;
                        final String $key;
                        final String $metaInfo;

                        {
                            $success = success;
                            $metaInfo = metaInfo;
                            $key = key;
                        }

                        public final void run() {
                            if ($success) {
                                // Caches even a null response, storing the encrypted "{}".
                                SSGameIServiceAPI.INSTANCE.setEncryptVal($key, $metaInfo, info);
                            }

                            SSGameIServiceAPI.INSTANCE.onPlayerGetMetaByKey($success, $metaInfo);
                        }
                    });
                }
            }
        });
    }

    // Delegates to SSApi.clearLocalData. The static meta tables here are not cleared; that needs a
    // separate clearLocalMeta call.
    public static final void playerLogout() {
        SSApi.Companion.getInstance().clearLocalData();
    }

    // Registers the player with Facebook credentials. The listener's completed flag reaches native
    // code as the registered argument of onPlayerRegisterToFacebook.
    public static final void playerRegisterToFacebook(String realm, String userId, String accToken, String clientId) {
        SSApi.Companion.getInstance().registerFacebook(realm, userId, accToken, clientId, new SSApi.PlayerRegisteredListener() {
            @Override
            public void onSSApiPlayerRegistered(final boolean success, boolean completed) {
                CommonGLQueueMessage commonGLQueueMessage;
                final boolean signedUp = completed;

                commonGLQueueMessage = SSGameIServiceAPI.queueMessage;
                if (commonGLQueueMessage != null) {
                    commonGLQueueMessage.run(new FacebookRegisterNotifier(success, signedUp));
                }
            }
        });
    }

    // Kakao registration, which also passes sdkVer; the result flows through
    // KakaoRegisterNotifier.
    public static final void playerRegisterToKakao(String realm, String userId, String accToken, String clientId, String sdkVer) {
        SSApi.Companion.getInstance().registerKakao(realm, userId, accToken, clientId, sdkVer, new SSApi.PlayerRegisteredListener() {
            @Override
            public void onSSApiPlayerRegistered(final boolean success, boolean completed) {
                CommonGLQueueMessage commonGLQueueMessage;
                final boolean signedUp = completed;

                commonGLQueueMessage = SSGameIServiceAPI.queueMessage;
                if (commonGLQueueMessage != null) {
                    commonGLQueueMessage.run(new KakaoRegisterNotifier(success, signedUp));
                }
            }
        });
    }

    // Registers using only a realm name; the result flows through RealmRegisterNotifier.
    public static final void playerRegisterToRealm(String realm) {
        SSApi.Companion.getInstance().registerPlayer(realm, new SSApi.PlayerRegisteredListener() {
            @Override
            public void onSSApiPlayerRegistered(final boolean success, boolean completed) {
                CommonGLQueueMessage commonGLQueueMessage;
                final boolean signedUp = completed;

                commonGLQueueMessage = SSGameIServiceAPI.queueMessage;
                if (commonGLQueueMessage != null) {
                    commonGLQueueMessage.run(new RealmRegisterNotifier(success, signedUp));
                }
            }
        });
    }

    // Stores value remotely under key, and only a success flag comes back. The local info cache is
    // not updated, so playerGetLocalMetaByKey keeps any earlier value until the next fetch.
    public static final void playerSetMetaByKey(String key, String value) {
        SSApi.Companion.getInstance().setMeta(key, value, new SSApi.PlayerSetMetaListener() {
            @Override
            public void onSSApiPlayerSetMeta(final boolean success) {
                CommonGLQueueMessage commonGLQueueMessage;
                commonGLQueueMessage = SSGameIServiceAPI.queueMessage;
                if (commonGLQueueMessage != null) {
                    commonGLQueueMessage.run(new SetMetaNotifier(success));
                }
            }
        });
    }

    // Sends a meta update, passing tag, getKey and oper straight to SSApi. On success the response
    // replaces the local cache entry, and native code receives the response text and the tag
    // returned by SSApi.
    public static final void playerSetMetaExtensionByKey(String key, String value, String tag, String getKey, String oper) {
        SSApi.Companion.getInstance().setMetaExtension(key, value, tag, getKey, oper, new SSApi.PlayerSetMetaExtensionListener() {
            @Override
            public void onSSApiPlayerSetMetaExtension(final boolean success, Object obj, final String tag2) {
                final String metaInfo;
                CommonGLQueueMessage commonGLQueueMessage;
                String text = obj != null ? obj.toString() : null;
                String result = text;
                if (text == null) {
                    result = "{}";
                }

                metaInfo = result;
                commonGLQueueMessage = SSGameIServiceAPI.queueMessage;
                if (commonGLQueueMessage != null) {
                    commonGLQueueMessage.run(new Runnable() {
                        final boolean $success;
                        final String $tag;
                        final String $getKey;
                        final String $metaInfo;

                        {
                            $success = success;
                            $metaInfo = metaInfo;
                            $getKey = getKey;
                            $tag = tag2;
                        }

                        public final void run() {
                            String metaKey;
                            Hashtable<String, Object> table;
                            if ($success) {
                                // When AppHolder.isBlank reports getKey blank, the cache key falls
                                // back to key. For example, key "score" with getKey "best" caches
                                // under "best".
                                metaKey = AppHolder.isBlank($getKey) ? key : $getKey;
                                table = info;
                                SSGameIServiceAPI.INSTANCE.setEncryptVal(metaKey, $metaInfo, table);
                            }

                            // metaInfo and $metaInfo hold the same string, so native code receives
                            // exactly what was cached.
                            SSGameIServiceAPI.INSTANCE.onPlayerSetMetaExtensionByKey($success, metaInfo, $tag);
                        }
                    });
                }
            }
        });
    }

    private static final void processCounter(final boolean success, final String key, Object obj) {
        // String.valueOf turns a null obj into "null", which the JSONObject constructor rejects,
        // so that case reports false and 0.
        final String text = String.valueOf(obj);
        CommonGLQueueMessage commonGLQueueMessage = queueMessage;
        if (commonGLQueueMessage != null) {
            commonGLQueueMessage.run(new Runnable() {
                final String $key;
                final String $text;

                {
                    $text = text;
                    $key = key;
                }

                public final void run() {
                    int value = 0;
                    boolean isSuccess = false;
                    int count;
                    try {
                        // Text {"value":7} reports true and 7. A valid object without "value"
                        // reports true and 0. Text that is not a JSON object reports false and 0.
                        JSONObject json = new JSONObject(text);
                        count = json.optInt("value", 0);
                        isSuccess = true;
                    } catch (Exception e) {
                        count = value;
                    }
                    // the reported flag reflects only whether the counter response could be parsed
                    SSGameIServiceAPI.INSTANCE.onCounter(isSuccess, $key, count);
                }
            });
        }
    }

    // Sends a Kakao payment with every field passed through as a string; only a success flag comes
    // back, through SendPaymentNotifier.
    public static final void sendPaymentToKakao(String userId, String clientId, String platform, String os,
                                                String price, String currency, String countryIso) {
        SSApi.Companion.getInstance().sendKakaoPayment(userId, clientId, platform, os, price, currency, countryIso, new SSApi.KakaoPaymentListener() {
            @Override
            public void onSSApiConnectkakaoSendPayment(final boolean success) {
                CommonGLQueueMessage commonGLQueueMessage;
                commonGLQueueMessage = SSGameIServiceAPI.queueMessage;
                if (commonGLQueueMessage != null) {
                    commonGLQueueMessage.run(new SendPaymentNotifier(success));
                }
            }
        });
    }

    // Stores act and hands its Application to SSApi. act must be non-null, because getApplication
    // is called on it.
    public static final void setActivity(Activity act) {
        activity = act;
        SSApi api = SSApi.Companion.getInstance();
        Application application = act.getApplication();
        api.setApplication(application);
    }

    // Encrypts value with the fixed seed string and stores the cipher text under k, replacing any
    // earlier entry. If encryption throws, "" is stored instead, and getDecryptVal will later try
    // to decrypt that.
    public static final void setEncryptVal(String k, String value, Hashtable<String, Object> infoTable) {
        String encrypted;
        try {
            encrypted = PasswordCipher.hexAesCodec.encryptString("SEED_PLACEHOLDER", value);
        } catch (Exception e) {
            e.printStackTrace();
            encrypted = "";
        }
        infoTable.put(k, encrypted);
    }

    // Must be set before results arrive, because a listener that finds it null drops its result.
    // Replacing it affects only results delivered afterward.
    public static final void setQueueMessage(CommonGLQueueMessage queueMessage) {
        SSGameIServiceAPI.queueMessage = queueMessage;
    }
}
