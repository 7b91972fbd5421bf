/*
 * Tests MenuTree by building small menus with MenuItemsInit and MenuItemAdd (level, type, key,
 * text), then comparing the output of Build for the modes "treeview", "treeview_k" and
 * "treeview_r", and the output of BuildWordlist after MenuItemsSort. Each test except the first
 * uses its own MenuTree. The first test captures what main prints. Expected image paths assume
 * us_pyra.m_sRoot is left empty.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

public class MenuTreeTest {
	// Each linked entry type with the query of its us_pyra link, for value "V".
	private static final String[][] LINKS = {
		{"2", "h_skyltw.htm&$SELKEY=V&$22901=V&p=H"},
		{"3", "h_skyltl.htm&$SELKEY=V&$22901=V&p=H"},
		{"4", "h_skyltu.htm&$SELKEY=V&$22901=V&p=H&$COUNT=4"},
		{"5", "h_skyltl.htm&$SELKEY=V&$22901=V&p=H&$echoTXT=5"},
		{"12", "h_varugw.htm&$VGRK=TRUE&$SELKEY=V&$22801=V&p=H"},
		{"13", "h_varugl.htm&$VGRK=TRUE&$SELKEY=V&$22801=V&p=H"},
		{"14", "h_varugu.htm&$VGRK=TRUE&$SELKEY=V&$22801=V&p=H&$echoTXT=14"},
		{"15", "h_varugl.htm&$VGRK=TRUE&$SELKEY=V&$22801=V&p=H&$echoTXT=15"},
	};

	private static String img(String sName)
	{
		// Builds the image tag MenuTree emits with an empty root, so it gives the
		// "../images/user/" prefix.
		return "<img src=\"../images/user/"+sName+".gif\" alt=\"\" />";
	}

	private static String link(String sQuery)
	{
		// Builds only the opening anchor, which targets frame w_main; callers add the text and
		// closing tag.
		return "<a href=\"/servlet/us_pyra?wts.PAGE="+sQuery+"\" target=\"w_main\">";
	}

	@Test
	public void mainPrintsClassicTreeSortedEntriesAndWordlist()
	{
		PrintStream out= System.out;
		ByteArrayOutputStream buf= new ByteArrayOutputStream();
		// Autoflush and UTF-8 let the Swedish letters decode back intact when the buffer is read.
		System.setOut(new PrintStream(buf, true, StandardCharsets.UTF_8));
		try {
			MenuTree.main(new String[0]);
		}
		finally {
			// Restoring System.out in finally keeps later tests printing normally even if main
			// throws.
			System.setOut(out);
		}
		String s= buf.toString(StandardCharsets.UTF_8);
		int iTree= s.indexOf("<ul id=\"treeView\" class=\"treeViewK\">");
		int iSorted= s.indexOf("\nAlu\nAxess\nBord för alla rummen\n");
		int iSortedEnd= s.indexOf("\nÖBirgitta\nöTillbehör\n");
		int iWords= s.indexOf("<ul id=\"wordlist\">");
		// Requires main to print the classic tree, then the sorted item texts ending with the Ö
		// entries, then the wordlist, in that order.
		assertTrue(s, iTree >= 0 && iTree < iSorted && iSorted < iSortedEnd && iSortedEnd < iWords);
	}

	@Test
	public void standardTreeNestsGroupsAndLinksEntries()
	{
		MenuTree m= new MenuTree();
		m.MenuItemsInit(4);
		m.MenuItemAdd(0,0,"","Möbler");
		m.MenuItemAdd(1,2,"UTG","Utgående");
		m.MenuItemAdd(1,1,"NOTYP","Ingen typ");
		m.MenuItemAdd(0,4,"REA","REA");
		// The type 1 item "Ingen typ" is expected to produce no markup. The group's list id is
		// node0, after its item index.
		assertEquals("<div id=\"tree\"><ul id=\"treeView\" class=\"treeViewS\">"
			+"<li><a onclick=\"showChildren('node0');\">"+img("fpnode2")+"<span>Möbler</span></a>"
			+"<ul id=\"node0\" class=\"level1\">"
			+"<li>"+link("h_skyltw.htm&$SELKEY=UTG&$22901=UTG&p=H")+img("fdoc")+"<span>Utgående</span></a></li>"
			+"</ul></li>"
			+"<li>"+link("h_skyltu.htm&$SELKEY=REA&$22901=REA&p=H&$COUNT=4")+img("fdoc")+"<span>REA</span></a></li>"
			+"</ul></div>", m.Build("treeview"));
	}

	@Test
	public void eachEntryTypeLinksItsPageInTreeAndWordlist()
	{
		MenuTree m= new MenuTree();
		m.MenuItemsInit(LINKS.length);
		for (String[] sLink : LINKS) {
			// Every entry sits at level 0 with key "V", so each link query matches its LINKS row.
			m.MenuItemAdd(0,Integer.parseInt(sLink[0]),"V","Typ "+sLink[0]);
		}
		String sTree= m.Build("treeview");
		m.MenuItemsSort();
		String sWords= m.BuildWordlist();
		for (String[] sLink : LINKS) {
			// Tree entries carry the fdoc image, and wordlist entries do not.
			String sEntry= link(sLink[1])+img("fdoc")+"<span>Typ "+sLink[0]+"</span>";
			assertTrue(sEntry, sTree.contains(sEntry));
			sEntry= link(sLink[1])+"<span>Typ "+sLink[0]+"</span>";
			assertTrue(sEntry, sWords.contains(sEntry));
		}
	}

	@Test
	public void classicTreeDrawsConnectorsBySiblingPositionAndAncestors()
	{
		MenuTree m= new MenuTree();
		m.MenuItemsInit(7);
		m.MenuItemAdd(0,0,"","A");
		m.MenuItemAdd(1,2,"A1","a1");
		m.MenuItemAdd(1,2,"A2","a2");
		m.MenuItemAdd(0,0,"","B");
		m.MenuItemAdd(1,0,"","C");
		m.MenuItemAdd(2,2,"C1","c1");
		m.MenuItemAdd(1,2,"D","d");
		// Traced from the expected images: A is the first top-level sibling, so it gets fpnodet. B
		// is the last, so it gets fplastno and its children start with fblank. C is followed by d,
		// so its own children start with fvertlin. Node ids follow item indices: A 0, B 3, C 4.
		String s= m.Build("treeview_k");
		assertTrue(s, s.startsWith("<div id=\"tree\"><ul id=\"treeView\" class=\"treeViewK\">"
			+"<li><a onclick=\"showChildrenK('node0');\">"+img("fpnodet")+img("ffolderc")+"<span>A</span></a>"
			+"<ul id=\"node0\" class=\"level1\">"
			+"<li>"+img("fvertlin")+img("fnode")+link("h_skyltw.htm&$SELKEY=A1&$22901=A1&p=H")+img("kfdoc")+"<span>a1</span>"));
		assertTrue(s, s.contains("<li>"+img("fvertlin")+img("flastno")+"<a "));
		assertTrue(s, s.contains("<li><a onclick=\"showChildrenK('node3');\">"+img("fplastno")));
		// C is followed by the item d, so it is not the last sibling.
		assertTrue(s, s.contains("<li>"+img("fblank")+"<a onclick=\"showChildrenK('node4');\">"+img("fpnode")));
		assertTrue(s, s.contains("<li>"+img("fblank")+img("fvertlin")+img("flastno")+"<a "));
		assertTrue(s, s.contains("<li>"+img("fblank")+img("flastno")+"<a "));
	}

	@Test
	public void classicTreeKeepsTopImageOfFirstGroupWhenAnEntryFollows()
	{
		MenuTree m= new MenuTree();
		m.MenuItemsInit(3);
		m.MenuItemAdd(0,0,"","A");
		m.MenuItemAdd(1,2,"X","x");
		m.MenuItemAdd(0,2,"Y","y");
		String s= m.Build("treeview_k");
		// The only sibling after A is an entry, not a group, yet A still counts as not last and
		// keeps fpnodet.
		assertTrue(s, s.contains("<li><a onclick=\"showChildrenK('node0');\">"+img("fpnodet")+img("ffolderc")+"<span>A</span>"));
	}

	@Test
	public void headingsTreeShowsTopLevelEntriesWithoutImage()
	{
		MenuTree m= new MenuTree();
		m.MenuItemsInit(3);
		m.MenuItemAdd(0,0,"","Möbler");
		m.MenuItemAdd(1,2,"UTG","Utgående");
		m.MenuItemAdd(0,3,"REA","REA");
		// In "treeview_r", top-level items get class rubriker, a group heading is a bare span, and
		// a top-level entry links without an image.
		assertEquals("<div id=\"tree\"><ul id=\"treeView\" class=\"treeViewR\">"
			+"<li class=\"rubriker\"><span>Möbler</span><ul id=\"node0\" class=\"level1\">"
			+"<li>"+link("h_skyltw.htm&$SELKEY=UTG&$22901=UTG&p=H")+img("fdoc")+"<span>Utgående</span></a></li>"
			+"</ul></li>"
			+"<li class=\"rubriker\">"+link("h_skyltl.htm&$SELKEY=REA&$22901=REA&p=H")+"<span>REA</span></a></li>"
			+"</ul></div>", m.Build("treeview_r"));
	}

	@Test
	public void wordlistSortsSwedishSkipsTagsAndJoinsVAndW()
	{
		MenuTree m= new MenuTree();
		m.MenuItemsInit(8);
		m.MenuItemAdd(0,0,"","Växter");
		m.MenuItemAdd(1,3,"O","Öland");
		m.MenuItemAdd(1,3,"A","ärlig");
		m.MenuItemAdd(1,3,"V","Vera");
		m.MenuItemAdd(1,3,"Z","Zebra");
		m.MenuItemAdd(1,3,"W","<b>Wanda</b>");
		m.MenuItemAdd(1,3,"B","<i>bo</i>");
		m.MenuItemAdd(1,3,"T","<b></b>");
		m.MenuItemsSort();
		String s= m.BuildWordlist();
		StringBuilder sSpans= new StringBuilder();
		Matcher mx= Pattern.compile("<span>(.*?)</span>").matcher(s);
		while (mx.find()) {
			sSpans.append(mx.group(1)).append("|");
		}
		// The first five spans are index letters. After them come the list headings and entries in
		// order. Tags are ignored when sorting, W files under V (Wanda before Vera), and Ä and Ö
		// follow Z. The empty-text entry gets an empty heading and no index letter.
		assertEquals("|B|V|Z|Ä|Ö||<b></b>|B|<i>bo</i>|V|<b>Wanda</b>|Vera|Z|Zebra|Ä|ärlig|Ö|Öland|", sSpans.toString());
		assertTrue(s, s.contains("document.location.hash='V';") && s.contains("<a name=\"V\">"));
	}

	@Test
	public void everyModeClosesGroupsStillOpenAfterTheLastEntry()
	{
		for (String sName : new String[] {"treeview", "treeview_k", "treeview_r"}) {
			MenuTree m= new MenuTree();
			m.MenuItemsInit(3);
			m.MenuItemAdd(0,0,"","A");
			m.MenuItemAdd(1,0,"","B");
			m.MenuItemAdd(2,2,"X","x");
			String s= m.Build(sName);
			// Three nested levels must be closed by the three trailing closes; the split counts
			// then check that opening and closing tags balance.
			assertTrue(s, s.endsWith("<span>x</span></a></li></ul></li></ul></li></ul></div>"));
			assertEquals(s, s.split("<ul").length, s.split("</ul>").length);
			assertEquals(s, s.split("<li").length, s.split("</li>").length);
		}
	}
}
