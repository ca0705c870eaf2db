/*
 * Holds shared string constants: relative service paths with no host part, a few absolute
 * addresses, preference and extra keys, and label arrays. Because this is an interface, every
 * field is implicitly public static final. The arrays are final only as references, so their
 * elements can still be changed at runtime. The INTERFACE list array has twelve entries, and its
 * last two are equal; INTERFACE_DETAIL has eleven. Compared index by index, their first six
 * entries match, and the later ones name detail services instead.
 */
package com.renvevik.android.utils;

/**
 * 常量类
 */

public interface Constant {

    /**
     * 根目录名称，外部根目录
     */
    String DIR = "_suny100";
    /**
     * token登录
     */
    String INTERFACE_TOKEN_LOGIN = "applicationuser/v2/tokenAsync.do";

    /**
     * //手机登陆
     */
    String PHONE_LOGIN_URL = "applicationuser/v2/login.do";
    /**
     * A relative path with no host part, like the other service paths here.
     */
    String INTERFACE_CHECKFIX = "applicationuser/v2/checkFix.do";
    /**
     * //第三方登陆
     */
    String THIRD_LOGIN_URL = "applicationuser/v2/appthirdPartRegedit.do";
    String INTERFACE_LOGINOUT = "applicationuser/v2/userLogout.do";
    //注册
    String REGIST_URL = "applicationuser/v2/phoneRegedit.do";
    //服务器根地址
    String host = "http://www.edu-portal.example/";
    //会话Cookie名称
    String SESSION_NAME = "JSESSIONID";
    //分享图标
    String SHARE_ICON = "https://pic1.zhimg.com/v2-c42915225ecbc47f6af3336ccc9e2a74_xl.jpg";

    /**
     * Preference key under which TokenHelper saves the shared code after a successful token login;
     * ShareUtils reads it to append a code query to the share link.
     */
    String SHARED_CODE = "shared_code";

    /***
     * 名著阅读
     */

    String INTERFACE_FILELIST = "appvoicebook/v2/fileList.do";
    /***
     * 有声绘本MP4
     */
    String INTERFACE_FILELISTMP4SEARCH = "appvoicebook/v2/fileListMp4Search.do";
    /***
     * 作文范文
     */
    String INTERFACE_COMPOSITIONSEARCH = "appvoicebook/v2/compositionSearch.do";
    //课外拓展、课外阅读视频
    String INTERFACE_VIDEOMENU = "appvoicebook/v2/videoMenu.do";
    //简笔画
    String INTERFACE_DRAWLIST = "appsimpledraw/v2/drawlist.do";
    //简笔画类型
    String INTERFACE_DRAWTYPELIST = "appsimpledraw/v2/drawTypelist.do";
    //本土资源
    String INTERFACE_FILEVOICECOMPOSITIONMENU = "appvoicebook/v2/fileVoiceCompositionMenu.do";
    //作文
    String INTERFACE_COMPOSITIONMENU = "appvoicebook/v2/compositionMenu.do";

     //获取积分详情地址
    String INTERFACE_SCOREDETAIL = "applicationuser/v2/loadUserScoreDetailList.do";
    //分享 邀请码
    String INTERFACE_SCORECODE = "applicationuser/v2/addUserShareCode.do";

    //电子书相关
    //新电子书,提供xbook
    String servce = "appBook/v2/";
    /**
     * A bare file name: unlike the xbook constants below, it is not joined with servce here.
     */
    String readBookConfigure = "readBookConfigure.do";
    /**
     * ShareUtils builds its share link from the same literal rather than from this constant, so
     * changing one leaves the other as it is.
     */
    String app_url = "http://app.edu-portal.example/app/";
    /**
     * 传递url的key
     */
    String EXTRA_URL = "extra_url";

    /**
     * This constant and the next are action strings whose values are their names in lower case.
     */
    String ACTION_DOWNLOAD = "action_download";
    String ACTION_LOGIN = "action_login";
    /**
     * An absolute address with the server root already included.
     */
    String AD_URL = "http://www.edu-portal.example/appupdate/v2/advertisement.do";

    /**新电子书在线记录*/
    String INTERFACE_XBOOKONLINE = servce+"xBookOnline.do";
    //删除页面记录（数据库实体Page）
    String INTERFACE_DELETEXPOINT = servce+"deleteXPoint.do";
    //加载页面记录
    String INTERFACE_LOADXPOINT = servce+"loadXPoint.do";
    //保存页面记录
    String INTERFACE_SAVEXPOINT = servce+"saveXPoint.do";
    //更新页面信息
    String INTERFACE_UPDATEXPOINT = servce+"updateXPoint.do";
    //新增页面记录
    String INTERFACE_XBOOKPAGEPOINTS = servce+"xBookPagePoints.do";

    /**新电子书菜单*/
    String INTERFACE_POINTBOOKMENU= servce+"pointBookMenu.do";

    /**新电子书图书详情*/
    //有声绘本
    String INTERFACE_VOICEBOOKDETAIL= "appvoicebook/v2/voiceBookDetail.do";
    //同步教材
    String INTERFACE_TEXTBOOKDETAIL= "apptextbook/v2/textBookDetail.do";
    //游戏列表
    String INTERFACE_GAMEGATEWAYS = "appvoicebook/v2/gameGateWays.do";
    //游戏资源
    String INTERFACE_GETGAMEDATA = "appvoicebook/v2/getGameData.do";

    //H5菜单
    String INTERFACE_H5MENULIST = "apphtml5/v2/menuList.do";
    //H5章节列表
    String INTERFACE_H5CHAPTERLIST = "apphtml5/v2/chapterList.do";

    //字词测试 成语接龙
    String WORD_GUESS = "http://www.edu-portal.example/" + "appvoicebook/v2/getSingleChineseList.do";
    /**
     * This constant and the previous one repeat the server root literal instead of referencing
     * host, so editing host does not change them.
     */
    String IDOM_GUESS = "http://www.edu-portal.example/" + "appvoicebook/v2/getIdiomList.do";

    /*二场联动接口*/
    //课外阅读
    String INTERFACE_LOADARTICLELIST = "applicationuser/v2/loadArticleList.do";
    //权限检查
    String INTERFACE_LOADUSERINFO = "applicationuser/v2/loadUserInfo.do";
    //提交问题
    String INTERFACE_SUBMITQUESTION = "applicationuser/v2/submitQuestion.do";
    //提交答案
    String INTERFACE_SUBMITANSWER = "applicationuser/v2/submitAnswer.do";
    //确认理想答案
    String INTERFACE_CONFIRMIDEALANSWER = "applicationuser/v2/confirmIdealAnswer.do";
    //问题考试列表
    String INTERFACE_LOADQUESTIONLIST = "applicationuser/v2/loadQuestionList.do";
    //答对问题详情
    String INTERFACE_LOADQUESTIONDETAIL = "applicationuser/v2/loadQuestionDetail.do";
    //用户积分
    String INTERFACE_TOTAL_SCORE = "applicationuser/v2/loadUserScore.do";
    //我的提问
    String INTERFACE_LOADMYQUESTIONLIST = "applicationuser/v2/loadMyQuestionList.do";
    //我的答题
    String INTERFACE_LOADMYANSWEREDQUESTIONLIST = "applicationuser/v2/loadMyAnsweredQuestionList.do";
    //推荐人列表
    String INTERFACE_RECOMMENDUSER = "applicationuser/v2/loadUserRecommendUsers.do";
    //未答问题
    String INTERFACE_LOADQUESTIONCONFIG = "applicationuser/v2/loadQuestionConfig.do";
    //商品列表
    String INTERFACE_LOADALLPRODUCT = "applicationproduct/v2/loadAllProduct.do";
    //商品详情
    String INTERFACE_LOADPRODUCTDETAIL = "applicationproduct/v2/loadProductDetail.do";
    //用户下单
    String INTERFACE_USERORDERL = "applicationorder/v2/userorder.do";
    //用户订单
    String INTERFACE_USERORDERLIST = "applicationorder/v2/userorderlist.do";
    //用户确认订单
    String INTERFACE_USERCONFIRMORDER = "applicationorder/v2/userconfirmorder.do";
    //学校订单
    String INTERFACE_SALERORDERLIST = "applicationorder/v2/salerorderlist.do";
    //学校确认订单
    String INTERFACE_SALERCONFIRMORDER = "applicationorder/v2/salerconfirmorder.do";

    //用户使用积分
    String INTERFACE_USESCORE = "applicationuser/v2/userUseScore.do";
    //版本更新
    String INTERFACE_UPDATE = "appupdate/v2/update.do";
    //用户信息修改
    String INTERFACE_MODIFYUSERINFO = "applicationuser/v2/modifyUserInfo.do";
    //用户头像修改
    String INTERFACE_MODIFYUSERPHOTO = "applicationuser/v2/modifyUserPhoto.do";

    //各分类的列表接口
    String[] INTERFACE = {"appBook/v2/readerList.do", "appvoicebook/v2/voicebookList.do", "appvoicebook/v2/fileListMp4.do",
            "appvoicebook/v2/fileList.do", "appvoicebook/v2/fileListComposition.do", "apptextbook/v2/textbookList.do",
            "appvoicebook/v2/storybookList.do", "appvoicebook/v2/guoxuebookList.do", "appvoicebook/v2/songbookList.do",
            "appvoicebook/v2/poembookList.do", "appBook/v2/xbookList.do", "appBook/v2/xbookList.do"};
    //各分类的详情接口
    String[] INTERFACE_DETAIL = {"appBook/v2/readerList.do", "appvoicebook/v2/voicebookList.do", "appvoicebook/v2/fileListMp4.do",
            "appvoicebook/v2/fileList.do", "appvoicebook/v2/fileListComposition.do", "apptextbook/v2/textbookList.do",
            "appvoicebook/v2/storyBookDetail.do", "appvoicebook/v2/guoxueBookDetail.do", "appvoicebook/v2/songBookDetail.do",
            "appvoicebook/v2/poemBookDetail.do", "appBook/v2/xbookDetail.do"};
    /**
     * Thirteen category labels; their order and count differ from CLASSIFY_TITLE.
     */
    String[] CLASSIFY = {"故事大全", "国学", "儿歌", "听作文", "作文范文", "名著阅读", "在线视频", "简笔画",
            "唐诗宋词", "课外阅读", "课外拓展", "书法", "本土资源"};
    /**
     * Ten title labels; their count matches neither the twelve INTERFACE entries nor the eleven
     * INTERFACE_DETAIL entries.
     */
    String[] CLASSIFY_TITLE = {"同步教材", "有声绘本", "在线视频", "作文范文", "在线音频", "名著阅读", "课外拓展",
            "简笔画", "课外阅读", "本土资源"};
}
