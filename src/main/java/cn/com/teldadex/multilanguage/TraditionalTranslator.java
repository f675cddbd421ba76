/*
 * Converts simplified Chinese to traditional one char at a time, using a lookup map built once at
 * class load from two parallel strings. translate replaces each mapped char, and isTranslation
 * reports whether the input still holds any mapped char.
 */
package cn.com.teldadex.multilanguage;

import java.util.HashMap;
import java.util.Map;

/**
 * Simplified to traditional Chinese, character by character, from a table of the common characters
 * the app's texts use. Characters outside the table stay as they are.
 */
final class TraditionalTranslator implements Translator {
    /**
     * Index i of this string pairs with index i of TRADITIONAL, so both strings must keep the same
     * length and order. The loader reads TRADITIONAL at SIMPLIFIED's indexes, so if TRADITIONAL
     * were shorter it would throw while the class initializes.
     */
    private static final String SIMPLIFIED =
            "请载败录试过没网络机后数阅书总个点击号订获无构据还签节删输键权户积码认绑长频时资" +
            "选门设钟暂当声读关联笔记换异帐证队准备择赛储继续领结该确册标题连务进启应许错调条" +
            "为动详称来现听场维吗处经员松图转唤页产协议隐悦扫询与温复电话众误装视浏览报纸类简" +
            "开发这们会对说样问见种实学国从将体头间气边东车两写买卖钱价单让谢欢乐爱验账计划历" +
            "级属组织团业专杂志馆语帮馈检于缓热荐编辑闭邮昵别区评论给显隶纪约红绿蓝黄线练细终" +
            "统综罗职胜脑艺苏药虽补规觉讨训讲访识诉词译诗课谁谈贝负责贵费贴贸赏赞赶跃轻较辆辞" +
            "达迁运远迟适递逻邻释针铁银销锁闪闻阶际陆陈险随难雾静须顶项顺预颜风飞饭马鱼鸟鸡麦" +
            "齐龙归岁师带广庆库张弹强彻忆态恋悬惊惯战戏执扩扬护担拥挂挤挥损携摄敌断旧晓术杀杨" +
            "极桥档梦残毕汇汉沟况泪泽洁浅测济涨湾满灭灯灵炼烦爷状独猎猫献环画疗监盖盘着矿础离" +
            "稳穷竞筑粮紧纳纯纷绝绍绩缘缩罚义习乱争亏云亚亲亿仅仓优伙传伤伦佣侠侧侦债倾偿儿党" +
            "兴养兽内军农决冻净凤创刹剧剑办劳势勋华卫却厅压厌县参双变叙叶叹响哑园围圆圣坏块坚" +
            "坛垒夺奋奖妇妈娱孙宁宝审宪宫宽寻导寿尔尘尝层岛币帅帜并庄废弃忧怀怜恶恼愿扑抢拟拦" +
            "拨挡挣捡";
    private static final String TRADITIONAL =
            "請載敗錄試過沒網絡機後數閱書總個點擊號訂獲無構據還簽節刪輸鍵權戶積碼認綁長頻時資" +
            "選門設鐘暫當聲讀關聯筆記換異帳證隊準備擇賽儲繼續領結該確冊標題連務進啟應許錯調條" +
            "為動詳稱來現聽場維嗎處經員鬆圖轉喚頁產協議隱悅掃詢與溫復電話眾誤裝視瀏覽報紙類簡" +
            "開發這們會對說樣問見種實學國從將體頭間氣邊東車兩寫買賣錢價單讓謝歡樂愛驗賬計劃歷" +
            "級屬組織團業專雜誌館語幫饋檢於緩熱薦編輯閉郵暱別區評論給顯隸紀約紅綠藍黃線練細終" +
            "統綜羅職勝腦藝蘇藥雖補規覺討訓講訪識訴詞譯詩課誰談貝負責貴費貼貿賞贊趕躍輕較輛辭" +
            "達遷運遠遲適遞邏鄰釋針鐵銀銷鎖閃聞階際陸陳險隨難霧靜須頂項順預顏風飛飯馬魚鳥雞麥" +
            "齊龍歸歲師帶廣慶庫張彈強徹憶態戀懸驚慣戰戲執擴揚護擔擁掛擠揮損攜攝敵斷舊曉術殺楊" +
            "極橋檔夢殘畢匯漢溝況淚澤潔淺測濟漲灣滿滅燈靈煉煩爺狀獨獵貓獻環畫療監蓋盤著礦礎離" +
            "穩窮競築糧緊納純紛絕紹績緣縮罰義習亂爭虧雲亞親億僅倉優夥傳傷倫傭俠側偵債傾償兒黨" +
            "興養獸內軍農決凍淨鳳創剎劇劍辦勞勢勳華衛卻廳壓厭縣參雙變敘葉嘆響啞園圍圓聖壞塊堅" +
            "壇壘奪奮獎婦媽娛孫寧寶審憲宮寬尋導壽爾塵嘗層島幣帥幟並莊廢棄憂懷憐惡惱願撲搶擬攔" +
            "撥擋掙撿";
    /**
     * Keys are the SIMPLIFIED chars; if a char appeared twice, the later pair would overwrite the
     * earlier one.
     */
    private static final Map<Character, Character> TABLE = new HashMap<>();

    static {
        for (int i = 0; i < SIMPLIFIED.length(); i++) {
            TABLE.put(SIMPLIFIED.charAt(i), TRADITIONAL.charAt(i));
        }
    }

    @Override
    public String translate(String input) {
        if (input == null) {
            return null;
        }
        // Works on a char array copy and builds a new string. For example, a five-char input with
        // two mapped chars comes back five chars long with only those two replaced.
        char[] chars = input.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            Character traditional = TABLE.get(chars[i]);
            if (traditional != null) {
                chars[i] = traditional;
            }
        }
        return new String(chars);
    }

    /** True when the input holds no character this table changes. */
    @Override
    public boolean isTranslation(String input) {
        if (input == null) {
            return true;
        }
        // Returns false at the first mapped char found; an empty string holds none and counts as
        // already translated.
        for (int i = 0; i < input.length(); i++) {
            if (TABLE.containsKey(input.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
