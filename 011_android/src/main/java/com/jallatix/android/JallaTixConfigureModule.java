package com.jallatix.android;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JallaTixConfigureModule extends JallaTixLogicModule {
    private static JallaTixConfigureModule ourInstance = new JallaTixConfigureModule();

    private static final String CONFIG1 = "http://config1.example";

    private static final String CONFIG2 = "http://config2.example";

    private static final String CONFIG3 = "http://config3.example";

    private static final String CONFIG4 = "http://config4.example";

    private static final String CONFIG5 = "http://config5.example";

    public static JallaTixConfigureModule getInstance() {
        if (ourInstance == null) {
            ourInstance = new JallaTixConfigureModule();
        }
        return ourInstance;
    }

    private final String JUHE_DE_SVR = "http://ads.example/sdkbox/default.js";

    private final String DE_SVR = "http://ads.example/sdk/default.js";

    private final String TRC_SVR = "http://track.example/trc/sdk/x.gif?";

    private final String CFG_SVR = "http://config1.example/cfg/cfg.js";

    private JSONObject configureDic = null;

    private final JallaTixConfigureTask task;

    private final JallaTixServerDomainTask domainTask;

    private final ConfigureActionCallback callback;

    private final ConfigureDomainCallback domainCallback;

    private Map<String, String> svrMap;

    private List<String> configQueue;

    public static final String JUHEDESVR = "juhedesvr";

    public static final String DESVR = "desvr";

    public static final String TRCSVR = "trcsvr";

    public static final String CFGSVR = "cfgsvr";
    
    private final String JallaTix_De_Suffix = "/sdk/default.js";
    private final String Juhe_De_Suffix = "/sdkbox/default.js";
    private final String Track_Suffix = "/trc/sdk/x.gif?";
    private final String Config_Suffix = "/cfg/cfg.js";

    private JallaTixConfigureModule() {
        super();
        JallaTixConfigureGetSlot slot = new JallaTixConfigureGetSlot(handler);
        slotMap.put(slot.messageCode, slot);
        callback = new ConfigureActionCallback();
        domainCallback = new ConfigureDomainCallback();
        task = new JallaTixConfigureTask();
        try {
            configureDic = getConfigure("configure");
            if (configureDic == null) {
                configureDic = new JSONObject();
                configureDic.put("intervaltime", 15);
                configureDic.put("intervalcountlimit", 0);
                configureDic.put("intervalswitchtype", 0);
                configureDic.put("enablelocation", false);
                configureDic.put("adanimation", 0);
                configureDic.put("adswitch", true);
                configureDic.put("bsa", false);
                configureDic.put("calltype", 0);
            }
        } catch (JSONException e) {

        }
        JallaTixTaskModule.getInstance().registerJallaTixTask(task);

        try {
            if (svrMap == null || configQueue == null) {
                svrMap = new HashMap<String, String>();
                configQueue = new ArrayList<String>();
                JSONObject json = getConfigure("domain");
                if (json != null) {
                    JSONObject svrJArray = json.getJSONObject("svr");

                    svrMap.put(DESVR, svrJArray.getString("desvr") + JallaTix_De_Suffix);
                    svrMap.put(JUHEDESVR, svrJArray.getString("desvr") + Juhe_De_Suffix);
                    svrMap.put(TRCSVR, svrJArray.getString("trcsvr") + Track_Suffix);
                    svrMap.put(CFGSVR, svrJArray.getString("cfgsvr") + Config_Suffix);
                    JSONObject cfgJArray = json.getJSONObject("cfg");


                    configQueue.add(cfgJArray.getString("svrcfginfo1")+Config_Suffix);
                    configQueue.add(cfgJArray.getString("svrcfginfo2")+Config_Suffix);
                    configQueue.add(cfgJArray.getString("svrcfginfo3")+Config_Suffix);
                    configQueue.add(cfgJArray.getString("svrcfginfo4")+Config_Suffix);
                    configQueue.add(cfgJArray.getString("svrcfginfo5")+Config_Suffix);
                }
            }
        } catch (JSONException ex) {
        } catch (Exception ecp) {
        }

        try {

            if (svrMap.isEmpty()) {
                svrMap.put(DESVR, DE_SVR);

                svrMap.put(JUHEDESVR, JUHE_DE_SVR);

                svrMap.put(TRCSVR, TRC_SVR);

                svrMap.put(CFGSVR, CFG_SVR);
            }

            if (configQueue.isEmpty()) {
                configQueue.add(CONFIG1+Config_Suffix);

                configQueue.add(CONFIG2+Config_Suffix);

                configQueue.add(CONFIG3+Config_Suffix);

                configQueue.add(CONFIG4+Config_Suffix);
                configQueue.add(CONFIG5+Config_Suffix);
            }


        } catch (Exception ecp) {
        }

        JallaTixConfigureDomainGetSlot slot1 = new JallaTixConfigureDomainGetSlot(handler);
        slotMap.put(slot1.messageCode, slot1);
        domainTask = new JallaTixServerDomainTask();
        JallaTixTaskModule.getInstance().registerJallaTixTask(domainTask);
    }

    public String getSVRUrl(String key) {
        try {
            if (svrMap == null) {
                svrMap = new HashMap<String, String>();
                try {
                    JSONObject json = getConfigure("domain");
                    JSONObject svrJArray = json.getJSONObject("svr");

                    svrMap.put(DESVR, svrJArray.getString("desvr") + JallaTix_De_Suffix);
                    svrMap.put(JUHEDESVR, svrJArray.getString("desvr") + Juhe_De_Suffix);
                    svrMap.put(TRCSVR, svrJArray.getString("trcsvr") + Track_Suffix);
                    svrMap.put(CFGSVR, svrJArray.getString("cfgsvr") + Config_Suffix);
                } catch (JSONException e) {
                }
            }
            if (svrMap.isEmpty()) {
                svrMap.put(DESVR, DE_SVR);

                svrMap.put(JUHEDESVR, JUHE_DE_SVR);

                svrMap.put(TRCSVR, TRC_SVR);

                svrMap.put(CFGSVR, CFG_SVR);
            }
            return svrMap.get(key);

        } catch (Exception ex) {
            return null;
        }
    }

    private class JallaTixServerDomainTask extends JallaTixTask {
        private JallaTixServerDomainTask() {
            delayTime = 0;
            isRate = true;
            periodTime = 1 * 3600;
        }

        @Override
        public void run() {
            try {
                if (configQueue.size() == 0) {
                    return;
                }

                JallaTixAction action = new JallaTixAction();

                action.callback = domainCallback;

                action.params.putString("cfgurl", (String) configQueue.get(0));

                action.params.putBoolean("isupdate", true);

                // 3001: fetch the domain configuration
                JallaTixConfigureModule.getInstance().pushJallaTixAction(3001, action);
            } catch (Exception ex) {

            }
        }
    }

    public Object getConfigureData(String key) {
        Object obj = null;
        try {
            if (configureDic == null) {
                configureDic = getConfigure("configure");
            }
            if (configureDic != null) {

                if (!configureDic.has(key)) {
                    obj = null;
                } else {
                    obj = configureDic.get(key);
                }
            }

        } catch (JSONException e) {
            obj = null;
        } catch (Exception ex) {
            obj = null;
        }
        if (obj == null) {
            if (key.equals("intervaltime")) {
                obj = 15;
            } else if (key.equals("adanimation")) {
                obj = 0;
            } else if (key.equals("adswitch")) {
                obj = true;
            } else if (key.equals("intervalswitchtype")) {
                obj = 0;
            } else if (key.equals("intervalcountlimit")) {
                obj = 0;
            } else if (key.equals("enablelocation")) {
                obj = false;
            } else if (key.equals("bsa")) {
                obj = false;
            } else if (key.equals("track_on")) {
                obj = 1;
            } else if (key.equals("iso")) {
                obj = 1;
            } else if (key.equals("calltype")) {
                obj = 0;
            }
        }
        return obj;
    }

    public void fillConfigureData(JSONObject data) {
        if (data != null) {
            configureDic = data;
        }
    }

    private class JallaTixConfigureTask extends JallaTixTask {
        private JallaTixConfigureTask() {
            delayTime = 5;
            isRate = true;
            periodTime = 600;
        }

        @Override
        public void run() {
            JallaTixAction action = new JallaTixAction();
            action.callback = callback;
            // 3000: fetch the general configuration
            JallaTixConfigureModule.getInstance().pushJallaTixAction(3000, action);
        }
    }

    private class ConfigureDomainCallback implements IJallaTixActionCallback {

        public void onJallaTixActionFinish(JallaTixAction action) {
            try {
                String responseBody = action.result.getString("ResponseBody");

                JSONObject tempDic = new JSONObject(responseBody);
                String tempVersion = tempDic.getString("version");
                if (tempDic.has("cfg")) {
                    saveConfigure("domain", tempDic);
                    if (svrMap != null) {
                        svrMap.clear();
                        JSONObject svrJArray = tempDic.getJSONObject("svr");

                        svrMap.put(DESVR, svrJArray.getString("desvr") + JallaTix_De_Suffix);
                        svrMap.put(JUHEDESVR, svrJArray.getString("desvr") + Juhe_De_Suffix);
                        svrMap.put(TRCSVR, svrJArray.getString("trcsvr") + Track_Suffix);
                        svrMap.put(CFGSVR, svrJArray.getString("cfgsvr") + Config_Suffix);


                    }
                    if (configQueue != null) {
                        configQueue.clear();
                        JSONObject cfgJArray = tempDic.getJSONObject("cfg");

                        configQueue.add(cfgJArray.getString("svrcfginfo1")+Config_Suffix);
                        configQueue.add(cfgJArray.getString("svrcfginfo2")+Config_Suffix);
                        configQueue.add(cfgJArray.getString("svrcfginfo3")+Config_Suffix);
                        configQueue.add(cfgJArray.getString("svrcfginfo4")+Config_Suffix);
                        configQueue.add(cfgJArray.getString("svrcfginfo5")+Config_Suffix);

                    }
                }
                boolean isupdate = isDomainConfigUpdate(tempVersion);
                if (isupdate) {
                    //check update.
                    if (configQueue.size() == 0) {
                        return;
                    }
                    action = new JallaTixAction();
                    action.callback = domainCallback;
                    action.params.putString("cfgurl", (String) configQueue.get(0));
                    action.params.putBoolean("isupdate", false);
                    JallaTixConfigureModule.getInstance().pushJallaTixAction(3001, action);
                }
            } catch (Exception ex) {
            }
        }

        public void onJallaTixActionError(JallaTixAction action) {
            try {

                if (configQueue.size() > 0) {
                    configQueue.remove(0);
                }
                if (!configQueue.isEmpty()) {
                    action = new JallaTixAction();

                    action.callback = domainCallback;

                    action.params.putString("cfgurl", (String) configQueue.get(0));

                    action.params.putBoolean("isupdate", true);

                    JallaTixConfigureModule.getInstance().pushJallaTixAction(3001, action);
                }
                if (configQueue.isEmpty()) {
                    JSONObject json = getConfigure("domain");
                    if (json != null) {
                        JSONObject cfgJArray = json.getJSONObject("cfg");

                        configQueue.add(cfgJArray.getString("svrcfginfo1")+Config_Suffix);
                        configQueue.add(cfgJArray.getString("svrcfginfo2")+Config_Suffix);
                        configQueue.add(cfgJArray.getString("svrcfginfo3")+Config_Suffix);
                        configQueue.add(cfgJArray.getString("svrcfginfo4")+Config_Suffix);
                        configQueue.add(cfgJArray.getString("svrcfginfo5")+Config_Suffix);

                    } else {
                        configQueue.add(CONFIG1+Config_Suffix);

                        configQueue.add(CONFIG2+Config_Suffix);

                        configQueue.add(CONFIG3+Config_Suffix);

                        configQueue.add(CONFIG4+Config_Suffix);
                        configQueue.add(CONFIG5+Config_Suffix);
                    }

                }
            } catch (Exception ex) {
            }
        }

    }

    private class ConfigureActionCallback implements IJallaTixActionCallback {

        public void onJallaTixActionFinish(JallaTixAction action) {
            String responseBody = action.result.getString("ResponseBody");

            try {
                JSONObject tempDic = new JSONObject(responseBody);
                saveConfigure("configure", tempDic);
                configureDic = tempDic;

                if ((Boolean) JallaTixConfigureModule.getInstance().getConfigureData("bsa")) {
                    JallaTixAppTask task = new JallaTixAppTask();
                    task.delayTime = 3 * 60;
                    task.periodTime = 86400;
                    JallaTixTaskModule.getInstance().registerJallaTixTask(task);
                }
            } catch (JSONException e) {

            }
        }

        public void onJallaTixActionError(JallaTixAction action) {

        }
    }

    private boolean isDomainConfigUpdate(String tempVersion) {
        JSONObject domainJSON = getConfigure("domain");
        if (domainJSON == null || tempVersion == null) {
            return true;
        }
        String version = "0";
        try {
            version = domainJSON.getString("version");
        } catch (JSONException e) {
            return true;
        } catch (Exception ex) {
            return true;
        }
        return !tempVersion.equalsIgnoreCase(version);
    }

    private void saveConfigure(String fileName, JSONObject config) {
        String cachePath = JallaTixAppInfo.packageDataDir + "/" + JallaTixURIUtility.encrypt(fileName) + ".dat";
        File cacheFile = new File(cachePath);
        cacheFile.mkdirs();
        JallaTixFileUtility.writeStringToFile(cacheFile, config.toString());
    }

    private JSONObject getConfigure(String fileName) {
        String cachePath = JallaTixAppInfo.packageDataDir + "/" + JallaTixURIUtility.encrypt(fileName) + ".dat";
        File cacheFile = new File(cachePath);
        String configStr = JallaTixFileUtility.readStringFromFile(cacheFile);
        JSONObject config = null;
        try {
            config = new JSONObject(configStr);
        } catch (JSONException e) {
            return null;
        } catch (Exception ex) {
            return null;
        }
        return config;
    }
}
