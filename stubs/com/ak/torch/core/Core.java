// Stand-in for the ad core, com.ak.torch.core.Core, that CoreLoader loads from assets/tcore.jar.
// The real core is an outside ad service and is not rebuilt: this plain stand-in serves made-up ads
// and answers each download call at once, so that every call of the shell runs through to its listener.
// Each call it receives is kept in RECEIVED, so a host can see what reached it.
package com.ak.torch.core;

import com.ak.torch.common.bridge.BridgeObject;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class Core implements BridgeObject {
    public static final List<String> RECEIVED = new CopyOnWriteArrayList<>();

    private final Set<String> paused = new HashSet<>();
    private BridgeObject apkListener;
    private int served;

    static void received(int id, Object... args) {
        RECEIVED.add(id + " " + Arrays.deepToString(args));
    }

    @Override
    @SuppressWarnings("unchecked")
    public Object invoke(int id, Object... o) {
        received(id, o);
        switch (id) {
            case 71001: // Loader for (context, listener, ad spaces)
                return new Loader((BridgeObject) o[1], (List<JSONObject>) o[2]);
            case 71002: // splash ads for (context, ad space id, count, listener)
                serve((BridgeObject) o[3], Collections.singletonList(space((String) o[1], (Integer) o[2])));
                return null;
            case 71004:
                download(o);
                return null;
            default: // 71012 sets the channel: kept in RECEIVED only
                return null;
        }
    }

    private static JSONObject space(String id, int count) {
        JSONObject space = new JSONObject();
        try {
            space.put("adspaceid", id).put("adnum", count);
        } catch (JSONException ignored) {
        }
        return space;
    }

    /**
     * Each ad space gives adnum ads (one when it is -1); a space with no id gives none.
     */
    private synchronized void serve(BridgeObject listener, List<JSONObject> spaces) {
        List<BridgeObject> ads = new ArrayList<>();
        for (JSONObject space : spaces) {
            String id = space.optString("adspaceid");
            int count = space.optInt("adnum", -1);
            for (int i = 0; !id.isEmpty() && i < (count == -1 ? 1 : count); i++) {
                ads.add(new Ad(id, ++served));
            }
        }
        if (ads.isEmpty()) {
            listener.invoke(73052, 1, "无可用广告");
        } else {
            listener.invoke(73051, ads);
        }
    }

    private final class Loader implements BridgeObject {
        private final BridgeObject listener;
        private final List<JSONObject> spaces;
        private boolean destroyed;

        Loader(BridgeObject listener, List<JSONObject> spaces) {
            this.listener = listener;
            this.spaces = spaces;
        }

        @Override
        public Object invoke(int id, Object... o) {
            received(id, o);
            if (id == 73002) {
                destroyed = true;
            } else if ((id == 73001 || id == 73007) && !destroyed) {
                serve(listener, spaces);
            }
            return null;
        }
    }

    private static final class Ad implements BridgeObject {
        private final String spaceId;
        private final String key;
        private final boolean video;

        Ad(String spaceId, int number) {
            this.spaceId = spaceId;
            this.key = spaceId + "_" + number;
            this.video = number % 2 == 0;
        }

        @Override
        public Object invoke(int id, Object... o) {
            received(id, o);
            switch (id) {
                case 73201:
                    try {
                        return new JSONObject().put("title", "广告 " + key).put("type", video ? "video" : "image");
                    } catch (JSONException e) {
                        return null;
                    }
                case 73205:
                    return 1;
                case 73209:
                    return key;
                case 73213:
                    return spaceId;
                case 75001:
                    return video;
                default: // show, click, close and video events: kept in RECEIVED only
                    return null;
            }
        }
    }

    /**
     * 71004 sub-commands: 100 sets the listener, 21 (10000, url) starts or continues, 22 pauses, 23 cancels.
     * Each is answered at once: a download that starts completes and reports the package installed.
     */
    private synchronized void download(Object[] o) {
        int command = (Integer) o[0];
        if (command == 100) {
            apkListener = (BridgeObject) o[1];
            return;
        }
        String key = (String) o[command == 21 ? 2 : 1];
        if (command == 22) {
            paused.add(key);
            apk(78006, key);
        } else if (command == 23) {
            paused.remove(key);
            apk(78005, key);
        } else if (key == null || key.isEmpty()) {
            apk(78004, key);
        } else {
            apk(paused.remove(key) ? 78007 : 78001, key);
            apk(78002, key, 100);
            apk(78003, key);
            String file = key.substring(key.lastIndexOf('/') + 1);
            apk(78008, key, file.endsWith(".apk") ? file.substring(0, file.length() - 4) : file);
        }
    }

    private void apk(int code, String key, Object... extra) {
        if (apkListener != null) {
            Object[] args = new Object[extra.length + 1];
            args[0] = Collections.singleton(key);
            System.arraycopy(extra, 0, args, 1, extra.length);
            apkListener.invoke(code, args);
        }
    }
}
