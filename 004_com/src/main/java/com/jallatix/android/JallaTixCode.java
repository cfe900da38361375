/*
 * Integer codes for messages and actions, grouped by range: SDK init at zero, ad view results and
 * requests from 0x3E8, tracking actions from 0x7D0, and configuration requests from 0xBB8. The
 * values within a group are not all consecutive.
 */
package com.jallatix.android;

public class JallaTixCode {
    public static final int JallaTix_SDK_Init = 0x00;
    
    public static final int ADView_AD_Request_Finish = 0x3E8;
    public static final int ADView_AD_Request_Error = 0x3E9;
    public static final int ADView_LPG_Request_Finish = 0x3EA;
    public static final int ADView_LPG_Request_Error = 0x3EB;
    public static final int ADView_Refresh_Task = 0x3EC;
    
    public static final int Request_AD_Action = 0x3ED;
    public static final int Request_LPG_Cache_Action = 0x3EE;
    public static final int Cancel_AD_Action = 0x3EF;
    public static final int Request_AD_Res_Action = 0x3F5;
    public static final int Reeuest_LPG_Res_Action = 0x3F6;
    public static final int Request_Template_Action = 0x3F7;
    
    public static final int Track_Init_Action = 0x7D0;
    public static final int Track_System_Action = 0x7D1;
    public static final int Track_Stream_Action = 0x7D3;
    public static final int Track_ADImpression_Action = 0x7D4;
    public static final int Track_DeviceInfo_Action = 0x7D7;
    public static final int Track_SNS_Action = 0x7D8;
    public static final int Track_VideoAd_Action = 0x7D9;
    public static final int Track_App_Action = 0x7DA;
    public static final int Track_Template_Action = 0x7DB;
    /**
     * JallaTixApkService.trackAction pushes its CPA event bundle under this code.
     */
    public static final int Track_CPA_Action = 0x7DC;
    
    public static final int Configure_Get_Action = 0xBB8;
    public static final int Configure_Domain_Get_Action = 0xBB9;
}
