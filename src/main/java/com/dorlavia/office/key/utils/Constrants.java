/*
 * Holds app-wide constants and a few mutable static settings: server location parts, file and
 * folder names, broadcast actions, request parameter names, and the operation values sent to the
 * server's handlers. The URL templates in URLS take the server root through String.format, and
 * AlertUtils shows a full request built from url_downloadapk, Params.OPERATETYPE and
 * Variables.OPERATE_DOWNLOAD. The non-final fields, such as ROOT_URL, ISWATERMARK, autoLogin and
 * spVerify, are shared process-wide state that any class can read or overwrite.
 */
package com.dorlavia.office.key.utils;

import com.dorlavia.office.key.model.SpVerify;

public class Constrants {

	/**
	 * Being final, it can only be changed by rebuilding.
	 */
	public static final boolean DEBUG = true;//是否是调试状态
	
    /**
     * Must be set before any URLS template is formatted, since each template puts this value in
     * front of its /handler/ path.
     */
    public static String ROOT_URL = "";//服务器地址，拼装后形如：http://192.168.1.1
    public static String ip="";//IP
    /**
     * This default matches the port that AlertUtils' scheme switch fills in for http.
     */
    public static String port="80";//端口号
    public static String VIR_DIR="intekey";//虚拟目录
    public static boolean isTrialVersion = false;//是否是试用版本
    /**
     * Same number as the HTTP 403 Forbidden status code.
     */
    public static final int COOKIE_ERROR_CODE = 403;
    public static boolean fowardHistoryFlag = false;
    public static final String sFileName="DwgViewer";//dwg压缩包目录
    public static final String sSample="Samples";
    public static final String sFont="Fonts";
    public static final String decryptFile="temp.pdf";
    public static final String decryptImageFile="temp.pdf";
    public static final String SESSIONTIMEOUT = "sessiontimeout";
    /**
     * Kept as a String rather than a boolean, with "0" as its starting value.
     */
    public static String ISWATERMARK="0";//是否有水印
    public static String WATERMARKFILEMD5 = "";
    /**
     * Already a relative path with its query included and no %s placeholder, so it is appended to
     * a root instead of being formatted like the URLS templates.
     */
    public static String WATERMARKURL = "handler/Download.ashx?operatetype=downloadkeyfilewatermark";
    public static final String suFile="setup.dll";
    public static final String suFolder="setup";
    public static final String encryptFlag="88436168bd65486e9f59734631e5f5a8";
    public static final String downloadfolder="KeyFile";//生成的加密文件的目录
    public static final String intekeyfolder="InteKEY";//生成的intekey文件的目录
    
    public static boolean autoLogin = true;//是否自动登录
    /**
     * Non-final, so this page size of 20 entries can be replaced at runtime.
     */
    public static int limit =20;//流程管理每页的条数

    /**
     * Stays null until some class assigns it, so readers must allow for null.
     */
    public static SpVerify spVerify;
    /**
     * Each template has a single %s for the server root and is filled with String.format(template,
     * ROOT_URL); the templates differ only in their handler path.
     */
    public static final class URLS {
    	public static final String URL_SPLASH = "%s/handler/GetDomainParm.ashx";//http://192.168.1.1/handler/GetDomainParm.ashx
        public static final String URL_LOGIN = "%s/handler/Login.ashx";//http://192.168.1.1/handler/Login.ashx
        public static final String URL_FLOW_LIST = "%s/handler/FlowManager.ashx";//http://192.168.1.1/handler/FlowManager.ashx
        public static final String URL_FLOW_DETAIL = "%s/handler/MobileInterface.ashx";//http://192.168.1.1/handler/MobileInterface.ashx
        public static final String URL_FLOW_MAIL = "%s/handler/EmailManager.ashx";//http://192.168.1.1/handler/EmailManager.ashx
        public static final String URL_FLOW_UPLOAD = "%s/handler/UploadFile.ashx";//http://192.168.1.1/handler/UploadFile.ashx
        public static final String URL_SET_MODIFY_PWD = "%s/handler/OperateUser.ashx";//http://192.168.1.1/handler/OperateUser.ashx
        public static final String url_downloadapk = "%s/handler/DownLoad.ashx";//http://192.168.1.1/handler/DownLoad.ashx
        public static final String URL_FLOW_SEARCH_USER = "%s/handler/FlowStrategy.ashx";//http://192.168.1.1/handler/FlowStrategy.ashx
        public static final String URL_KEY_FILE_INTERFACE = "%s/handler/KeyFileInterface.ashx";//http://192.168.1.1/handler/KeyFileInterface.ashx
    }

    /**
     * String identifiers for the flow screens: settings, apply and list.
     */
    public static class Module {
        public static final String FLOW_SET = "set";
        public static final String FLOW_APPLY = "flowapply";
        public static final String FLOW_LIST = "flowlist";
    }
    /**
     * Broadcast action strings; a sender and a receiver must use the identical string for an
     * intent to match, and the flowmg and key actions use different prefixes.
     */
    public static final class Actions{
    	public static final String SESSIONTIMEOUTACTION = "com.dorlavia.mobile.office.flowmg.sessiontimeout";
    	public static final String UPDATEFLOWLIST ="com.dorlavia.mobile.office.flowmg.updateflowlist";
    	public static final String DOWNLOADACTION ="com.dorlavia.mobile.office.flowmg.downloadservice";
        
    	public static final String KILLMYSELF ="com.dorlavia.mobile.office.key.killmyself";
    	public static final String AUTHSERVICE ="com.dorlavia.mobile.office.key.authservice.setting";
    	
	}

    /**
     * Names of request parameters and stored keys. OPERATETYPE is the query key that selects a
     * server operation, and its values come from Variables.
     */
    public static final class Params {
    	/**
    	 * Header name, while Variables.DEVICE_TYPE, a field with the same name, holds the value
    	 * that goes with it.
    	 */
    	public static final String DEVICE_TYPE = "User-Agent";
        /**
         * These share names with the outer fields but are separate members: Params.ROOT_URL is the
         * literal key string, not the server address.
         */
        public static final String ROOT_URL="ROOT_URL";
        public static final String IP="IP";
        public static final String PORT="PORT";
        public static final String VIR_DIR="VIR_DIR";
        
    	public static final String OPERATETYPE = "operatetype";
    	public static final String LOGINNAME = "loginname";
    	public static final String LOGINPWD = "loginpwd";
    	public static final String SPVERIFY = "SpVerify";
    	public static final String REMEMBERPWD ="rememberpwd";
    	public static final String AUTOLOGIN= "autologin";
    	public static final String DEVICEID= "deviceid";
    	public static final String DEVICETYPE= "devicetype";
    	public static final String ROOTID= "rootid";
    	public static final String DOMAINSTATU="domainstatu";
    	public static final String DOMAINCHECK="domaincheck";
    	public static final String DOMAININDEX="domainindex";
    	public static final String FLOWMANAGERUSE="flowmanageruse";
    	public static final String DOMAINNAME ="domainname";
    	public static final String INTEKEYLANGUAGE = "intekeylanguage";
    	public static final String FLOWPAGELIMIT = "flowpagelimit";
    
    /**
     * Still members of Params despite the shallower indentation; the class closes after
     * ADDMAILTYPE.
     */
    public static final String ONSAVEFLAG ="onsaveflag"; 
    public static final String ISWATERMARK ="iswatermark"; 
    public static final String WATERMARKURL ="watermarkurl"; 
    public static final String WATERMARKFILEMD5 ="watermarkfilemd5"; 
    public static final String ISMANAGERDEL ="ismanagerdel"; 
    
    public static final String FILEMD5VALUE ="filemd5value";
    
    public static final String OPERATESTATE ="operateState";
    //flowinfo
    public static final String FLOWPOLICYID="flowpolicyId";
    /**
     * Unlike most keys here, these are camelCase, and each string is used exactly as spelled.
     */
    public static final String FLOWTYPE="flowType";    
    public static final String CONDITIONS="conditions";    
    public static final String APPLYSTARTDATE="applystartdate";    
    public static final String APPLYENDDATE="applyenddate";    
    public static final String APPLYREASON="applyreason";  
    public static final String TASKENTRY="taskEntry";
    public static final String TASKINFO="taskInfo";
    public static final String MAILLIST ="mailList";
    public static final String MAILENTRY="mailEntry";
    public static final String SORTPARAM="sortParam";
    
    public static final String TXT_OLDPWD="txt_oldpwd";
    public static final String TXT_NEWPWD="txt_newpwd";
    public static final String TXT_CONFIRMPWD="txt_confirmpwd";
    public static final String CUSTOMCOOKIE="customcookie";
    public static final String TASKID = "taskid";
    public static final String TASKTITLE = "tasktitle";
    public static final String START="start";
    public static final String LIMIT="limit";
    
    public static final String ADDMAILTYPE = "addmailType";
    
    }

    /**
     * Values rather than names: most entries go in as the operatetype value, e.g. OPERATE_DOWNLOAD
     * in AlertUtils' download URL.
     */
    public static class Variables {
    	public static final String DEFAULTEMPTY = "";
    	public static final String DEVICE_TYPE = "AndroidKeyFile";
    	public static final String OPERATE_DOWNLOAD="downloadandroidkeyfile";
    	public static final String GETDOMAINPARAM = "getdomainparam";
        public static final String CHANGEUSER ="changeuser";
        public static final String FLOWAPPLYHANDLER ="flowapplyhandler"; 
        public static final String FLOWCURRENTAPPLY="flowcurrentapply";
        public static final String FLOWHISTORYDEAL = "flowhistorydeal";
        public static final String FLOWAPPROVEHANDLER ="flowapprovehandler"; 
        public static final String FLOWCURRENTDEAL ="flowcurrentdeal";
        public static final String FLOWHISTORYAPPLY = "flowhistoryapply"; 
        public static final String FLOWLISTDELETE="flowlistdelete"; 
        public static final String FLOWLISTSENDMAIL="flowlistsendmail"; 
        public static final String FLOWGOTOHISTORY = "flowgotohistory";
        
        public static final String GETTASKALLINFOBYID = "gettaskallinfobyid";
        public static final String DELETEUPLOADTEMPFILE = "deleteuploadtempfile";
        public static final String FILECONVERTPDF = "fileconvertpdf";
        public static final String ISEXISTCONVERTFILE = "isexistconvertfile";
        
        
        public static final String DOWNLOADPDFFILE = "downloadpdffile";
        
        public static final String FLOWTYPETREEINFO = "flowtypetreeinfo";
        public static final String FLOWNODEINFO = "flownodeinfo";
        public static final String FLOWMAILDELETE="flowmaildelete";
        public static final String FLOWMAILADD="flowmailadd";
        public static final String FLOWEMAILLIST="flowemaillist";
        public static final String FLOWEMAILMODIFY="flowemailmodify";
        public static final String FLOWEMAILADD="flowemailadd";
        public static final String FLOWEMAILDELETE="flowemaildelete";
        public static final String APPROVALUSERINFO="approvaluserinfo";
        public static final String BAIDUPUSHBIND="baidupushbind";
        public static final String BAIDUPUSHUNBIND="baidupushunbind";
        
        public static final String INPUTFLOWSENDEMAIL="inputflowsendemail";
        public static final String EMAILSENDFAILEDANDOVER="emailsendfailedandover";
        public static final String APPLYSUCCESS="applysuccess";
        public static final String DOWNLOADSETUPDLL="downloadsetupdll";
        public static final String GETFLOWPOLICYINFOBYID="getflowpolicyinfobyid";
        public static final String GETFLOWINFOBYID="getflowinfobyid";
        public static final String GETDEVICEINFO="getdeviceinfo";
        public static final String ADDDEVICEINFO="adddeviceinfo";
        
        /**
         * Packs a column and a direction into one string split by #, here TASKID with DESC.
         */
        public static final String SORTPARAMVALUE="TASKID#DESC";
    }
}
