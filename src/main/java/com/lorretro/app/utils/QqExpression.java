/*
 * Builds two lookup tables for chat expression tags each time an instance is created. One table
 * maps a bracketed tag such as "[焦虑]" to a drawable resource id. The other maps a short code from
 * "f000" to "f083" to its tag. A caller can therefore turn a code into an image by chaining two
 * get calls: code, then tag, then drawable. Both maps are filled only in the constructor and
 * belong to the instance, so no state is shared between instances.
 */
package com.lorretro.app.utils;

import com.lorretro.app.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Both tables are public mutable fields with no accessors. Any code holding an instance can add or
 * remove entries, and every other user of that same instance sees the change.
 */
public class QqExpression {

	/**
	 * Keys match exactly, including the brackets and letter case, so "[ok]" is found but "[OK]" is
	 * not. For any tag not stored here, get returns null, and unboxing that null into an int
	 * throws NullPointerException. The constructor makes 84 puts, but the map ends with 81 keys
	 * because "[删除]" is put four times.
	 */
	public Map<String, Integer> QqExpressionImage = new HashMap<String, Integer>();
	/**
	 * Each value is meant to be used as a key of QqExpressionImage. Keys are zero-padded
	 * three-digit codes, so "f7" or "F007" finds nothing. All 84 keys are distinct, but four of
	 * them share the value "[删除]".
	 */
	public Map<String, String> QqExpressionContent = new HashMap<String, String>();

	/**
	 * All the work happens here, so each new instance rebuilds both maps with 168 insertions.
	 * Lookups are cheap, but that setup cost is paid again on every construction.
	 */
	public QqExpression() {
		
		// Resource ids come from the generated R class. They are only valid for the current build
		// of the app, so they should not be stored as lasting values.
		QqExpressionImage.put("[焦虑]", R.drawable.emoji_000);
		QqExpressionImage.put("[得意]", R.drawable.emoji_001);
		QqExpressionImage.put("[失望]", R.drawable.emoji_002);
		QqExpressionImage.put("[齿笑]", R.drawable.emoji_003);
		QqExpressionImage.put("[眨眼]", R.drawable.emoji_004);
		QqExpressionImage.put("[恐惧]", R.drawable.emoji_005);
		QqExpressionImage.put("[呸]", R.drawable.emoji_006);
		QqExpressionImage.put("[亲吻]", R.drawable.emoji_007);
		QqExpressionImage.put("[吐舌]", R.drawable.emoji_008);
		QqExpressionImage.put("[满意]", R.drawable.emoji_009);
		QqExpressionImage.put("[震惊]", R.drawable.emoji_010);
		QqExpressionImage.put("[生病]", R.drawable.emoji_011);
		QqExpressionImage.put("[脸红]", R.drawable.emoji_012);
		QqExpressionImage.put("[无语]", R.drawable.emoji_013);
		QqExpressionImage.put("[担心]", R.drawable.emoji_014);
		QqExpressionImage.put("[晕]", R.drawable.emoji_015);
		QqExpressionImage.put("[哭]", R.drawable.emoji_016);
		QqExpressionImage.put("[戏弄]", R.drawable.emoji_017);
		QqExpressionImage.put("[接吻]", R.drawable.emoji_018);
		QqExpressionImage.put("[生气]", R.drawable.emoji_019);
		// Later puts of this same tag overwrite this entry with emoji_041, then emoji_062, then
		// emoji_083. Because a HashMap keeps only the last value per key, emoji_020 cannot be
		// reached through any tag.
		QqExpressionImage.put("[删除]", R.drawable.emoji_020);
		QqExpressionImage.put("[拳击]", R.drawable.emoji_021);
		QqExpressionImage.put("[强]", R.drawable.emoji_022);
		QqExpressionImage.put("[第一]", R.drawable.emoji_023);
		QqExpressionImage.put("[鼓掌]", R.drawable.emoji_024);
		QqExpressionImage.put("[胜利]", R.drawable.emoji_025);
		QqExpressionImage.put("[弱]", R.drawable.emoji_026);
		QqExpressionImage.put("[祈祷]", R.drawable.emoji_027);
		QqExpressionImage.put("[ok]", R.drawable.emoji_028);
		QqExpressionImage.put("[向左]", R.drawable.emoji_029);
		QqExpressionImage.put("[向右]", R.drawable.emoji_030);
		QqExpressionImage.put("[向上]", R.drawable.emoji_031);
		QqExpressionImage.put("[向下]", R.drawable.emoji_032);
		QqExpressionImage.put("[眼睛]", R.drawable.emoji_033);
		QqExpressionImage.put("[鼻子]", R.drawable.emoji_034);
		QqExpressionImage.put("[红唇]", R.drawable.emoji_035);
		QqExpressionImage.put("[耳朵]", R.drawable.emoji_036);
		QqExpressionImage.put("[米饭]", R.drawable.emoji_037);
		QqExpressionImage.put("[蛋糕]", R.drawable.emoji_038);
		QqExpressionImage.put("[啤酒]", R.drawable.emoji_039);
		QqExpressionImage.put("[咖啡]", R.drawable.emoji_040);
		QqExpressionImage.put("[删除]", R.drawable.emoji_041);
		QqExpressionImage.put("[药丸]", R.drawable.emoji_042);
		QqExpressionImage.put("[玫瑰]", R.drawable.emoji_043);
		QqExpressionImage.put("[庆祝]", R.drawable.emoji_044);
		QqExpressionImage.put("[礼盒]", R.drawable.emoji_045);
		QqExpressionImage.put("[便便]", R.drawable.emoji_046);
		QqExpressionImage.put("[汽车]", R.drawable.emoji_047);
		QqExpressionImage.put("[汽艇]", R.drawable.emoji_048);
		QqExpressionImage.put("[猪头]", R.drawable.emoji_049);
		QqExpressionImage.put("[青蛙]", R.drawable.emoji_050);
		QqExpressionImage.put("[鬼魂]", R.drawable.emoji_051);
		QqExpressionImage.put("[小狗]", R.drawable.emoji_052);
		QqExpressionImage.put("[老鼠]", R.drawable.emoji_053);
		QqExpressionImage.put("[奶瓶]", R.drawable.emoji_054);
		QqExpressionImage.put("[手柄]", R.drawable.emoji_055);
		QqExpressionImage.put("[保龄]", R.drawable.emoji_056);
		QqExpressionImage.put("[网球]", R.drawable.emoji_057);
		QqExpressionImage.put("[篮球]", R.drawable.emoji_058);
		QqExpressionImage.put("[游泳]", R.drawable.emoji_059);
		QqExpressionImage.put("[强壮]", R.drawable.emoji_060);
		QqExpressionImage.put("[心碎]", R.drawable.emoji_061);
		QqExpressionImage.put("[删除]", R.drawable.emoji_062);
		QqExpressionImage.put("[愉快]", R.drawable.emoji_063);
		QqExpressionImage.put("[哭笑]", R.drawable.emoji_064);
		QqExpressionImage.put("[大笑]", R.drawable.emoji_065);
		QqExpressionImage.put("[流汗]", R.drawable.emoji_066);
		QqExpressionImage.put("[热情]", R.drawable.emoji_067);
		QqExpressionImage.put("[调皮]", R.drawable.emoji_068);
		QqExpressionImage.put("[色]", R.drawable.emoji_069);
		QqExpressionImage.put("[酷]", R.drawable.emoji_070);
		QqExpressionImage.put("[发呆]", R.drawable.emoji_071);
		QqExpressionImage.put("[汗]", R.drawable.emoji_072);
		QqExpressionImage.put("[擦汗]", R.drawable.emoji_073);
		QqExpressionImage.put("[傲慢]", R.drawable.emoji_074);
		QqExpressionImage.put("[委屈]", R.drawable.emoji_075);
		QqExpressionImage.put("[心烦]", R.drawable.emoji_076);
		QqExpressionImage.put("[气愤]", R.drawable.emoji_077);
		QqExpressionImage.put("[低落]", R.drawable.emoji_078);
		QqExpressionImage.put("[睡觉]", R.drawable.emoji_079);
		QqExpressionImage.put("[悔恨]", R.drawable.emoji_080);
		QqExpressionImage.put("[惊讶]", R.drawable.emoji_081);
		QqExpressionImage.put("[睡着]", R.drawable.emoji_082);
		// This is the last put of "[删除]", so its value is the one the map keeps.
		QqExpressionImage.put("[删除]", R.drawable.emoji_083);
		// The two maps can be filled in either order because nothing is looked up while they are
		// being built.
		QqExpressionContent.put("f000", "[焦虑]");
		QqExpressionContent.put("f001", "[得意]");
		QqExpressionContent.put("f002", "[失望]");
		QqExpressionContent.put("f003", "[齿笑]");
		QqExpressionContent.put("f004", "[眨眼]");
		QqExpressionContent.put("f005", "[恐惧]");
		QqExpressionContent.put("f006", "[呸]");
		QqExpressionContent.put("f007", "[亲吻]");
		QqExpressionContent.put("f008", "[吐舌]");
		QqExpressionContent.put("f009", "[满意]");
		QqExpressionContent.put("f010", "[震惊]");
		QqExpressionContent.put("f011", "[生病]");
		QqExpressionContent.put("f012", "[脸红]");
		QqExpressionContent.put("f013", "[无语]");
		QqExpressionContent.put("f014", "[担心]");
		QqExpressionContent.put("f015", "[晕]");
		QqExpressionContent.put("f016", "[哭]");
		QqExpressionContent.put("f017", "[戏弄]");
		QqExpressionContent.put("f018", "[接吻]");
		QqExpressionContent.put("f019", "[生气]");
		// Worked trace: get("f020") returns "[删除]", and QqExpressionImage.get("[删除]") then returns
		// emoji_083, not emoji_020. Codes f041, f061 and f083 follow the same path to emoji_083.
		QqExpressionContent.put("f020", "[删除]");
		QqExpressionContent.put("f021", "[拳击]");
		QqExpressionContent.put("f022", "[强]");
		QqExpressionContent.put("f023", "[第一]");
		QqExpressionContent.put("f024", "[鼓掌]");
		QqExpressionContent.put("f025", "[胜利]");
		QqExpressionContent.put("f026", "[弱]");
		QqExpressionContent.put("f027", "[祈祷]");
		QqExpressionContent.put("f028", "[ok]");
		QqExpressionContent.put("f029", "[向左]");
		QqExpressionContent.put("f030", "[向右]");
		QqExpressionContent.put("f031", "[向上]");
		QqExpressionContent.put("f032", "[向下]");
		QqExpressionContent.put("f033", "[眼睛]");
		QqExpressionContent.put("f034", "[鼻子]");
		QqExpressionContent.put("f035", "[红唇]");
		QqExpressionContent.put("f036", "[耳朵]");
		QqExpressionContent.put("f037", "[米饭]");
		QqExpressionContent.put("f038", "[蛋糕]");
		QqExpressionContent.put("f039", "[啤酒]");
		QqExpressionContent.put("f040", "[咖啡]");
		QqExpressionContent.put("f041", "[删除]");
		QqExpressionContent.put("f042", "[药丸]");
		QqExpressionContent.put("f043", "[玫瑰]");
		QqExpressionContent.put("f044", "[庆祝]");
		QqExpressionContent.put("f045", "[礼盒]");
		QqExpressionContent.put("f046", "[便便]");
		QqExpressionContent.put("f047", "[汽车]");
		QqExpressionContent.put("f048", "[汽艇]");
		QqExpressionContent.put("f049", "[猪头]");
		QqExpressionContent.put("f050", "[青蛙]");
		QqExpressionContent.put("f051", "[鬼魂]");
		QqExpressionContent.put("f052", "[小狗]");
		QqExpressionContent.put("f053", "[老鼠]");
		QqExpressionContent.put("f054", "[奶瓶]");
		QqExpressionContent.put("f055", "[手柄]");
		QqExpressionContent.put("f056", "[保龄]");
		QqExpressionContent.put("f057", "[网球]");
		QqExpressionContent.put("f058", "[篮球]");
		QqExpressionContent.put("f059", "[游泳]");
		QqExpressionContent.put("f060", "[强壮]");
		QqExpressionContent.put("f061", "[删除]");
		// Worked trace: get("f062") returns "[心碎]", which the image map pairs with emoji_061.
		// Chaining the two maps does not always give the drawable with the same number as the
		// code.
		QqExpressionContent.put("f062", "[心碎]");
		QqExpressionContent.put("f063", "[愉快]");
		QqExpressionContent.put("f064", "[哭笑]");
		QqExpressionContent.put("f065", "[大笑]");
		QqExpressionContent.put("f066", "[流汗]");
		QqExpressionContent.put("f067", "[热情]");
		QqExpressionContent.put("f068", "[调皮]");
		QqExpressionContent.put("f069", "[色]");
		QqExpressionContent.put("f070", "[酷]");
		QqExpressionContent.put("f071", "[发呆]");
		QqExpressionContent.put("f072", "[汗]");
		QqExpressionContent.put("f073", "[擦汗]");
		QqExpressionContent.put("f074", "[傲慢]");
		QqExpressionContent.put("f075", "[委屈]");
		QqExpressionContent.put("f076", "[心烦]");
		QqExpressionContent.put("f077", "[气愤]");
		QqExpressionContent.put("f078", "[低落]");
		QqExpressionContent.put("f079", "[睡觉]");
		QqExpressionContent.put("f080", "[悔恨]");
		QqExpressionContent.put("f081", "[惊讶]");
		QqExpressionContent.put("f082", "[睡着]");
		// The codes run from f000 to f083 with no gaps. For any index from 0 to 83,
		// String.format("f%03d", i) therefore produces a key that exists in this map.
		QqExpressionContent.put("f083", "[删除]");
		
	}
}
