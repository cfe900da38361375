package com.jallatix.android;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JallaTixConfigureModule extends JallaTixLogicModule {
    final class ConfigureTask extends JallaTixTask {
        private JallaTixConfigureModule module;

        private ConfigureTask() {
            super();
            module = JallaTixConfigureModule.this;
            delayTime = 5;
            isRate = true;
            periodTime = 600;
        }

        @Override
        public final void run() {
            JallaTixAction action = new JallaTixAction();
            action.callback = configureCallback;
            JallaTixConfigureModule.getInstance().pushJallaTixAction(
                    3000, action);
        }
    }

    final class ConfigureCallback implements IJallaTixActionCallback {
        private JallaTixConfigureModule module;

        private ConfigureCallback() {
            module = JallaTixConfigureModule.this;
        }

        public final void onJallaTixActionFinish(JallaTixAction action) {
            String responseBody = action.result
                    .getString("ResponseBody");
            try {
                JSONObject configureDic = new JSONObject(responseBody);

                String configureFilePath = JallaTixAppInfo.packageDataDir
                        + "/"
                        + JallaTixURIUtility.encrypt("configure")
                        + ".dat";
                File configureFile = new File(configureFilePath);
                configureFile.mkdirs();
                JallaTixFileUtility.writeStringToFile(configureFile,
                        configureDic.toString());
                module.configureData = configureDic;
                if ((Boolean) JallaTixConfigureModule.getInstance()
                        .getConfigureData("bsa")) {
                    DelayedConfigTask task = new DelayedConfigTask();
                    task.delayTime = 3 * 60;
                    JallaTixTaskModule.getInstance().registerJallaTixTask(task);
                }
            } catch (JSONException e) {
                return;
            }
        }

        public final void onJallaTixActionError(JallaTixAction action) {
            return;
        }
    };

    public static final String JUHEDESVR = "juhedesvr";
    public static final String DESVR = "desvr";
    public static final String TRCSVR = "trcsvr";
    public static final String CFGSVR = "cfgsvr";

    private static JallaTixConfigureModule instance = new JallaTixConfigureModule();
    private final ConfigureCallback configureCallback;
    private final DomainCallback domainCallback;
    private final ConfigureTask configureTask;
    private final DomainTask domainTask;
    private JSONObject configureData = null;
    private Map<String, String> svrUrls;
    private List<String> cfgUrls;

    public static JallaTixConfigureModule getInstance() {
        if (instance == null) {
            instance = new JallaTixConfigureModule();
        }
        return instance;
    }

    private JallaTixConfigureModule() {
        ConfigHandlerSlot slot = new ConfigHandlerSlot(handler);
        slotMap.put(slot.messageCode, slot);
        configureCallback = new ConfigureCallback();
        domainCallback = new DomainCallback();
        configureTask = new ConfigureTask();
        try {
            configureData = loadCachedJson("configure");
            if (configureData == null) {
                configureData = new JSONObject();
                configureData.put("intervaltime", 15);
                configureData.put("intervalcountlimit", 0);
                configureData.put("intervalswitchtype", 0);
                configureData.put("enablelocation", false);
                configureData.put("adanimation", 0);
                configureData.put("adswitch", true);
                configureData.put("bsa", false);
                configureData.put("calltype", 0);
            }
        } catch (JSONException e) {
        }
        JallaTixTaskModule.getInstance()
                .registerJallaTixTask(configureTask);
        try {
            if (svrUrls == null || cfgUrls == null) {
                svrUrls = new HashMap<String, String>();
                cfgUrls = new ArrayList<String>();
                JSONObject object = loadCachedJson("domain");
                if (object != null) {
                    JSONObject svrObject = object.getJSONObject("svr");

                    svrUrls.put(DESVR, svrObject.getString("desvr")
                            + "/sdk/default.js");
                    svrUrls.put(JUHEDESVR, svrObject.getString("desvr")
                            + "/sdkbox/default.js");
                    svrUrls.put(TRCSVR, svrObject.getString("trcsvr")
                            + "/trc/sdk/x.gif?");
                    svrUrls.put(CFGSVR, svrObject.getString("cfgsvr")
                            + "/cfg/cfg.js");
                    JSONObject cfgObject = object.getJSONObject("cfg");
                    cfgUrls.add(cfgObject.getString("svrcfginfo1")
                            + "/cfg/cfg.js");
                    cfgUrls.add(cfgObject.getString("svrcfginfo2")
                            + "/cfg/cfg.js");
                    cfgUrls.add(cfgObject.getString("svrcfginfo3")
                            + "/cfg/cfg.js");
                    cfgUrls.add(cfgObject.getString("svrcfginfo4")
                            + "/cfg/cfg.js");
                    cfgUrls.add(cfgObject.getString("svrcfginfo5")
                            + "/cfg/cfg.js");
                }
            }
        } catch (JSONException e) {
        } catch (Exception e) {
        }

        try {
            if (svrUrls.isEmpty()) {
                svrUrls.put(DESVR, "http://content.adhost.example/sdk/default.js");
                svrUrls.put(JUHEDESVR,
                        "http://content.adhost.example/sdkbox/default.js");
                svrUrls.put(TRCSVR, "http://track.adhost.example/trc/sdk/x.gif?");
                svrUrls.put(CFGSVR, "http://config.adhost.example/cfg/cfg.js");
            }
            if (cfgUrls.isEmpty()) {
                cfgUrls.add("http://config.adhost.example/cfg/cfg.js");
                cfgUrls.add("http://config.adhost-cn.example/cfg/cfg.js");
                cfgUrls.add("http://config.mirror-one.example/cfg/cfg.js");
                cfgUrls.add("http://config.mirror-two.example/cfg/cfg.js");
                cfgUrls.add("http://config.mirror-three.example/cfg/cfg.js");
            }
        } catch (Exception e) {
        }

        DomainHandlerSlot handlerSlot = new DomainHandlerSlot(handler);
        slotMap.put(handlerSlot.messageCode, handlerSlot);
        domainTask = new DomainTask();
        JallaTixTaskModule.getInstance().registerJallaTixTask(domainTask);
    }

    final class DomainTask extends JallaTixTask {
        private JallaTixConfigureModule module;

        private DomainTask() {
            super();
            module = JallaTixConfigureModule.this;
            delayTime = 0;
            isRate = true;
            periodTime = 3600;
        }

        @Override
        public final void run() {
            try {
                if (module.cfgUrls.size() != 0) {
                    JallaTixAction jallaTixAction = new JallaTixAction();
                    jallaTixAction.callback = domainCallback;
                    jallaTixAction.params.putString("cfgurl",
                            module.cfgUrls.get(0));
                    jallaTixAction.params.putBoolean("isupdate", true);
                    JallaTixConfigureModule.getInstance().pushJallaTixAction(
                            3001, jallaTixAction);
                }
            } catch (Exception exception) {
            }
            return;
        }
    }

    final class DomainCallback implements IJallaTixActionCallback {
        private JallaTixConfigureModule module;

        private DomainCallback() {
            module = JallaTixConfigureModule.this;
        }

        public final void onJallaTixActionFinish(JallaTixAction action) {
            try {
                String domainResponse = action.result
                        .getString("ResponseBody");
                JSONObject domainDic = new JSONObject(domainResponse);
                String version = domainDic.getString("version");
                if (domainDic.has("cfg")) {
                    String domainFilePath = JallaTixAppInfo.packageDataDir
                            + "/" + JallaTixURIUtility.encrypt("domain")
                            + ".dat";
                    File domainFile = new File(domainFilePath);
                    domainFile.mkdirs();
                    JallaTixFileUtility.writeStringToFile(domainFile,
                            domainDic.toString());
                    if (module.svrUrls != null) {
                        module.svrUrls.clear();
                        JSONObject svrObject = domainDic.getJSONObject("svr");

                        module.svrUrls.put(DESVR,
                                svrObject.getString("desvr") + "/sdk/default.js");
                        module.svrUrls.put(JUHEDESVR,
                                svrObject.getString("desvr")
                                        + "/sdkbox/default.js");
                        module.svrUrls.put(TRCSVR,
                                svrObject.getString("trcsvr") + "/trc/sdk/x.gif?");
                        module.svrUrls.put(CFGSVR,
                                svrObject.getString("cfgsvr") + "/cfg/cfg.js");
                    }

                    if (module.cfgUrls != null) {
                        module.cfgUrls.clear();
                        JSONObject cfgObject = domainDic.getJSONObject("cfg");
                        module.cfgUrls.add(cfgObject.getString("svrcfginfo1")
                                + "/cfg/cfg.js");
                        module.cfgUrls.add(cfgObject.getString("svrcfginfo2")
                                + "/cfg/cfg.js");
                        module.cfgUrls.add(cfgObject.getString("svrcfginfo3")
                                + "/cfg/cfg.js");
                        module.cfgUrls.add(cfgObject.getString("svrcfginfo4")
                                + "/cfg/cfg.js");
                        module.cfgUrls.add(cfgObject.getString("svrcfginfo5")
                                + "/cfg/cfg.js");
                    }
                }
                boolean isVersionChanged = module.isVersionChanged(version);
                if (isVersionChanged) {
                    if (module.cfgUrls.size() != 0) {
                        JallaTixAction jallaTixAction = new JallaTixAction();
                        jallaTixAction.callback = domainCallback;
                        jallaTixAction.params.putString("cfgurl",
                                module.cfgUrls.get(0));
                        jallaTixAction.params.putBoolean("isupdate", false);
                        JallaTixConfigureModule.getInstance().pushJallaTixAction(
                                3001, jallaTixAction);
                    }
                }
            } catch (Exception e) {
            }
        }

        public final void onJallaTixActionError(JallaTixAction action) {
            try {
                if (module.cfgUrls.size() > 0) {
                    module.cfgUrls.remove(0);
                }
                if (!module.cfgUrls.isEmpty()) {
                    JallaTixAction jallaTixAction = new JallaTixAction();
                    jallaTixAction.callback = domainCallback;
                    jallaTixAction.params.putString("cfgurl",
                            module.cfgUrls.get(0));
                    jallaTixAction.params.putBoolean("isupdate", true);
                    JallaTixConfigureModule.getInstance().pushJallaTixAction(
                            3001, jallaTixAction);
                }
                if (!module.cfgUrls.isEmpty()) {
                    return;
                }
                JSONObject object = loadCachedJson("domain");
                if (object == null) {
                    module.cfgUrls.add("http://config.adhost.example/cfg/cfg.js");
                    module.cfgUrls.add("http://config.adhost-cn.example/cfg/cfg.js");
                    module.cfgUrls.add("http://config.mirror-one.example/cfg/cfg.js");
                    module.cfgUrls.add("http://config.mirror-two.example/cfg/cfg.js");
                    module.cfgUrls
                            .add("http://config.mirror-three.example/cfg/cfg.js");
                } else {
                    JSONObject cfgObject = object.getJSONObject("cfg");

                    module.cfgUrls.add(cfgObject.getString("svrcfginfo1")
                            + "/cfg/cfg.js");
                    module.cfgUrls.add(cfgObject.getString("svrcfginfo2")
                            + "/cfg/cfg.js");
                    module.cfgUrls.add(cfgObject.getString("svrcfginfo3")
                            + "/cfg/cfg.js");
                    module.cfgUrls.add(cfgObject.getString("svrcfginfo4")
                            + "/cfg/cfg.js");
                    module.cfgUrls.add(cfgObject.getString("svrcfginfo5")
                            + "/cfg/cfg.js");
                }
            } catch (Exception e) {
            }
        }
    }

    public String getSVRUrl(String key) {
        try {
            if (svrUrls == null) {
                svrUrls = new HashMap<String, String>();
                try {
                    JSONObject object = loadCachedJson("domain");
                    JSONObject svrObject = object.getJSONObject("svr");

                    svrUrls.put(DESVR, svrObject.getString("desvr")
                            + "/sdk/default.js");
                    svrUrls.put(JUHEDESVR, svrObject.getString("desvr")
                            + "/sdkbox/default.js");
                    svrUrls.put(TRCSVR, svrObject.getString("trcsvr")
                            + "/trc/sdk/x.gif?");
                    svrUrls.put(CFGSVR, svrObject.getString("cfgsvr")
                            + "/cfg/cfg.js");
                } catch (JSONException e) {
                }
            }
            if (svrUrls.isEmpty()) {
                svrUrls.put(DESVR, "http://content.adhost.example/sdk/default.js");
                svrUrls.put(JUHEDESVR,
                        "http://content.adhost.example/sdkbox/default.js");
                svrUrls.put(TRCSVR, "http://track.adhost.example/trc/sdk/x.gif?");
                svrUrls.put(CFGSVR, "http://config.adhost.example/cfg/cfg.js");
            }

            return svrUrls.get(key);

        } catch (Exception e) {
            return null;
        }

    }

    public Object getConfigureData(String key) {
        Object configure = null;
        try {
            if (configureData == null) {
                configureData = loadCachedJson("configure");
            }
            if (configureData != null) {
                if (false == configureData.has(key)) {
                    configure = null;
                } else
                    configure = configureData.get(key);
            }
        } catch (JSONException e) {
            configure = null;
        } catch (Exception e) {
            configure = null;
        }

        if (configure == null) {
            if (key.equals("intervaltime"))
                configure = 15;
            else if (key.equals("adanimation"))
                configure = 0;
            else if (key.equals("adswitch"))
                configure = true;
            else if (key.equals("intervalswitchtype"))
                configure = 0;
            else if (key.equals("intervalcountlimit"))
                configure = 0;
            else if (key.equals("enablelocation"))
                configure = false;
            else if (key.equals("bsa"))
                configure = false;
            else if (key.equals("track_on"))
                configure = 1;
            else if (key.equals("iso"))
                configure = 1;
            else if (key.equals("calltype"))
                configure = 0;
        }

        return configure;
    }

    public void fillConfigureData(JSONObject data) {
        if (data != null) {
            configureData = data;
        }
    }

    private boolean isVersionChanged(String versionStr) {
        JSONObject domainDic = loadCachedJson("domain");
        if (domainDic == null || versionStr == null) {
            return true;
        }
        try {
            String oldVersion = domainDic.getString("version");
            if (versionStr.equalsIgnoreCase(oldVersion)) {
                return false;
            } else {
                return true;
            }
        } catch (JSONException e) {
            return true;
        } catch (Exception e) {
            return true;
        }
    }

    private static JSONObject loadCachedJson(String type) {
        String cfgFilePath = JallaTixAppInfo.packageDataDir + "/"
                + JallaTixURIUtility.encrypt(type) + ".dat";
        File cfgFile = new File(cfgFilePath);
        JSONObject cfgJson = null;
        String cfgString = JallaTixFileUtility
                .readStringFromFile(cfgFile);

        try {
            cfgJson = new JSONObject(cfgString);
        } catch (JSONException e) {
            cfgJson = null;
        } catch (Exception e) {
            cfgJson = null;
        }
        return cfgJson;
    }
}
