/*
 * Turns a flat list of menu entries, each with a level, a type, a value and a text, into HTML: a
 * nested tree of lists and an alphabetical word list with letter headings. Callers size the store
 * with MenuItemsInit and fill it in tree order with MenuItemAdd. Build reads the items in
 * insertion order and nests them by level. BuildWordlist instead reads menuItemList, so
 * MenuItemsSort must run before it. The entry type picks which servlet page a link opens, and type
 * 0 entries are groups that open a nested list. In MENUTREEMODE_KLASSISK, Build first fills in
 * each item's parent and sibling position, and the connector images are chosen from those.
 */
import java.text.Collator;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;

public class MenuTree {
    // common routine for menu tree and wordlist
    int m_iTest = 0;
    /**
     * Highest level passed to MenuItemAdd so far.
     */
    int iMaxLevels= 0;
    /**
     * Number of filled slots in menuItems, which is also the next index MenuItemAdd writes; every
     * loop here stops at this count, not at the array length.
     */
    int iMenuItems= 0;
    /**
     * Items in insertion order; null until MenuItemsInit allocates it.
     */
    MenuItem menuItems[]= null;
	/**
	 * Link target names; index 0 is written as the target of every generated link.
	 */
	String m_sTarget[]= new String[3];
	/**
	 * Tree styles that Build picks from the suffix of the tree view name.
	 */
	public static final int MENUTREEMODE_STANDARD = 0;
	public static final int MENUTREEMODE_KLASSISK = 1;
	public static final int MENUTREEMODE_RUBRIKER = 2;
	/**
	 * Sibling-position codes kept in MenuItem.iNodePosition; the classic-mode image helpers choose
	 * connector images from them.
	 */
	private static final int NODE_TOP = 0;
	private static final int NODE_FIRST = 1;
	private static final int NODE_MIDDLE = 2;
	private static final int NODE_LAST = 3;

	public MenuTree(){
		m_sTarget[0]= "w_main";
		m_sTarget[1]= "f_main";
		m_sTarget[2]= "_blank";
	}

	/**
	 * Swedish locale, used both to uppercase heading letters and to build the sort collator.
	 */
	Locale      m_locale = new Locale("sv", "SE");
	/**
	 * Indices into menuItems in collated text order; null until MenuItemsSort runs, and
	 * BuildWordlist reads items only through it.
	 */
	public Integer      menuItemList[];
    /**
     * Set by MenuItemsSort; AO_COMPARE uses it, so comparing before that call throws
     * NullPointerException.
     */
    Collator    m_Collate;

	/**
	 * Demo run: m_iTest is set before Build so that Build, the sort and the word list all print,
	 * and MenuItemsSort comes before BuildWordlist because the word list reads menuItemList.
	 */
	public static void main(String args[])
	{
		MenuTree   m = new MenuTree();
		m.MenuItemsCreate();
		m.m_iTest= 1;
		m.Build("treeview_k");
		m.MenuItemsSort();
		m.BuildWordlist();
	}

	/**
	 * Returns the text after any leading HTML tags, up to the next '<'. For example, "<font
	 * color=\"red\"><b><i>WMadeleine</i></b></font>" gives "WMadeleine". Empty input, or tags
	 * alone, gives "".
	 */
	private String getPureText(String sText)
	{
		String sTmp;
		int iPos2, iPos= 0;

		if (sText.length() == 0) {
			return "";
		}
		sTmp= sText.substring(iPos,iPos+1);
		// Skips each leading tag: iPos moves to just past the next '>' and the character there is
		// tested again, so nested tags such as "<b><i>" are skipped in turn.
		while (sTmp.equals("<")) {
			iPos2= iPos;
			iPos=  sText.indexOf(">",iPos+1);
			// A '<' with no closing '>' stops the skipping and leaves iPos on that '<', so "<abc"
			// comes back whole.
			if (iPos <= 0) {
				iPos= iPos2;
				break;
			}
			iPos++;
			// When the tags run to the end of the string the test character is empty, which ends
			// the loop with iPos equal to the length and an empty result.
			sTmp= iPos < sText.length() ? sText.substring(iPos,iPos+1) : "";
		}
		// The search starts one past iPos because the character at iPos is either text or the
		// unclosed '<' kept above.
		iPos2= sText.indexOf("<",iPos+1);
		if (iPos2 < 0) {
			iPos2= sText.length();
		}
		return sText.substring(iPos,iPos2);
	}

    /**
     * Uppercase first character of the tag-free text, using m_locale; for example "åLiljor" gives
     * "Å", and text that is empty after stripping gives "".
     */
    private String getHeaderLetter(String sText) {
		String sTmp= getPureText(sText);
		if (sTmp.length() == 0) {
			return "";
		}
		return sTmp.substring(0,1).toUpperCase(m_locale);
    }

	/**
	 * Tells whether sLetter belongs under heading sHeaderLetter, ignoring case and treating V and
	 * W as one letter: heading "V" with "w" is true, with "X" false; other letters need a
	 * case-insensitive match.
	 */
	private boolean LetterCompare(String sHeaderLetter, String sLetter)
	{
		if (sHeaderLetter.equalsIgnoreCase("V") ||
		    sHeaderLetter.equalsIgnoreCase("W"))
		{
			if ("V".equalsIgnoreCase(sLetter) ||
			    "W".equalsIgnoreCase(sLetter))
			{
				return(true);
			}
			else {
				return(false);
			}
		}
		return(sHeaderLetter.equalsIgnoreCase(sLetter));
	}

	/**
	 * Shows and anchors the merged V/W heading as "V", so "WMadeleine" lands under "V"; only
	 * uppercase is matched, which is what getHeaderLetter supplies.
	 */
	private String LetterAdjust(String sLetter)
	{
		if (sLetter.equals("V") ||
			sLetter.equals("W")) {
			return("V");
		}
		return(sLetter);
	}

		/**
		 * Builds a hidden div with two lists over the sorted items, an index of heading letters
		 * and then the word list itself. It reads items through menuItemList, so MenuItemsSort
		 * must have run with no items added since, or the indices run past that list.
		 */
		public String BuildWordlist()
		{
			int ix, iType;
			String sValue,sText,sHeaderLetter= null;
			StringBuffer sBuf= new StringBuffer();

			sBuf.append("<div id=\"abc\" style=\"display:none;\">");
	 		sBuf.append("<ul id=\"indexlist\">");
			// First pass: one index entry per new heading letter, each setting the page hash to
			// that letter so the browser jumps to the matching anchor written in the second pass.
			for (ix= 0; ix < iMenuItems; ++ix) {
				iType= menuItems[menuItemList[ix].intValue()].TY;
				sText= menuItems[menuItemList[ix].intValue()].TX;
				// Type 0 items are groups; they never start a heading and, having no case in the
				// switch below, add no word list entry.
				if (iType != 0) {
					// A heading starts whenever the letter differs from the current one under
					// LetterCompare, so a letter appears again if items of another letter come
					// between.
					if (sHeaderLetter == null ||
						!LetterCompare(sHeaderLetter,getHeaderLetter(sText)))
					{
						sHeaderLetter= getHeaderLetter(sText);
						sBuf.append("<li>");
						sBuf.append("<a href=\"javascript:;\" onclick=\"document.location.hash='"+LetterAdjust(sHeaderLetter)+"';\">");
						sBuf.append("<span>"+LetterAdjust(sHeaderLetter)+"</span>");
						sBuf.append("</a>");
						sBuf.append("</li>");
					}
				}
			}
			sBuf.append("</ul>");
	 		sBuf.append("<ul id=\"wordlist\">");
			// Reset so the second pass emits the same sequence of headings as the first, pairing
			// every index link with an anchor.
			sHeaderLetter= null;
			for (ix= 0; ix < iMenuItems; ++ix) {
				iType= menuItems[menuItemList[ix].intValue()].TY;
				sValue= menuItems[menuItemList[ix].intValue()].VA;
				sText= menuItems[menuItemList[ix].intValue()].TX;
				// Any nonzero type can start a heading here, including types the switch ignores,
				// so a heading may have no entries under it.
				if (iType != 0) {
					if (sHeaderLetter == null ||
						!LetterCompare(sHeaderLetter,getHeaderLetter(sText)))
					{
						sHeaderLetter= getHeaderLetter(sText);
						sBuf.append("<li class=\"wordletter\">");
						sBuf.append("<a name=\""+LetterAdjust(sHeaderLetter)+"\">");
						sBuf.append("<span>"+LetterAdjust(sHeaderLetter)+"</span>");
						sBuf.append("</a>");
						sBuf.append("</li>");
					}
				}
				// Each case links to a servlet page chosen by the type; sValue goes into the query
				// string and sText into the span as given, so HTML in the text is kept.
				switch (iType) {
					case 2: // Rubrik, Grupp
						sBuf.append("<li>");
						sBuf.append("<a href=\"/servlet/us_pyra?wts.PAGE=h_skyltw.htm&$SELKEY="+sValue+"&$22901="+sValue+"&p=H\"");
						sBuf.append(" target=\""+m_sTarget[0]+"\"");
						sBuf.append(">");
						sBuf.append("<span>"+sText+"</span>");
						sBuf.append("</a>");
						sBuf.append("</li>");
						break;
					case 3: // Rubrik, Grupp, Lista
						sBuf.append("<li>");
						sBuf.append("<a href=\"/servlet/us_pyra?wts.PAGE=h_skyltl.htm&$SELKEY="+sValue+"&$22901="+sValue+"&p=H\"");
						sBuf.append(" target=\""+m_sTarget[0]+"\"");
						sBuf.append(">");
						sBuf.append("<span>"+sText+"</span>");
						sBuf.append("</a>");
						sBuf.append("</li>");
						break;
					case 4: // Rubrik, Grupp, Ubildad lista
						sBuf.append("<li>");
						sBuf.append("<a href=\"/servlet/us_pyra?wts.PAGE=h_skyltu.htm&$SELKEY="+sValue+"&$22901="+sValue+"&p=H&$COUNT=4\"");
						sBuf.append(" target=\""+m_sTarget[0]+"\"");
						sBuf.append(">");
						sBuf.append("<span>"+sText+"</span>");
						sBuf.append("</a>");
						sBuf.append("</li>");
						break;
					case 5: // Rubrik, Grupp, Lista filtrera
						sBuf.append("<li>");
						// Types 5, 14 and 15 also pass their own type number as a parameter.
						sBuf.append("<a href=\"/servlet/us_pyra?wts.PAGE=h_skyltl.htm&$SELKEY="+sValue+"&$22901="+sValue+"&p=H&$echoTXT="+iType+"\"");
						sBuf.append(" target=\""+m_sTarget[0]+"\"");
						sBuf.append(">");
						sBuf.append("<span>"+sText+"</span>");
						sBuf.append("</a>");
						sBuf.append("</li>");
						break;
					case 12:	// Rubrik, Artikelsok
						sBuf.append("<li>");
						sBuf.append("<a href=\"/servlet/us_pyra?wts.PAGE=h_varugw.htm&$VGRK=TRUE&$SELKEY="+sValue+"&$22801="+sValue+"&p=H\"");
						sBuf.append(" target=\""+m_sTarget[0]+"\"");
						sBuf.append(">");
						sBuf.append("<span>"+sText+"</span>");
						sBuf.append("</a>");
						sBuf.append("</li>");
						break;
					case 13:	// Rubrik, Artikelsok lista
						sBuf.append("<li>");
						sBuf.append("<a href=\"/servlet/us_pyra?wts.PAGE=h_varugl.htm&$VGRK=TRUE&$SELKEY="+sValue+"&$22801="+sValue+"&p=H\"");
						sBuf.append(" target=\""+m_sTarget[0]+"\"");
						sBuf.append(">");
						sBuf.append("<span>"+sText+"</span>");
						sBuf.append("</a>");
						sBuf.append("</li>");
						break;
					case 14:	// Rubrik, Artikelsok ubildad lista
						sBuf.append("<li>");
						sBuf.append("<a href=\"/servlet/us_pyra?wts.PAGE=h_varugu.htm&$VGRK=TRUE&$SELKEY="+sValue+"&$22801="+sValue+"&p=H&$echoTXT="+iType+"\"");
						sBuf.append(" target=\""+m_sTarget[0]+"\"");
						sBuf.append(">");
						sBuf.append("<span>"+sText+"</span>");
						sBuf.append("</a>");
						sBuf.append("</li>");
						break;
					case 15:	// Rubrik, Artikelsok lista filtrera
						sBuf.append("<li>");
						sBuf.append("<a href=\"/servlet/us_pyra?wts.PAGE=h_varugl.htm&$VGRK=TRUE&$SELKEY="+sValue+"&$22801="+sValue+"&p=H&$echoTXT="+iType+"\"");
						sBuf.append(" target=\""+m_sTarget[0]+"\"");
						sBuf.append(">");
						sBuf.append("<span>"+sText+"</span>");
						sBuf.append("</a>");
						sBuf.append("</li>");
						break;
					// Other types, groups included, add nothing.
					default:
						break;
				}
			}
			sBuf.append("</ul>");
			sBuf.append("</div>");

			if (m_iTest > 0) {
				System.out.println("**********************************");
				System.out.println(sBuf);
				System.out.println("**********************************");
			}
			return sBuf.toString();
		}

	/**
	 * Renders items in insertion order as nested lists. A name ending in "_k" picks
	 * MENUTREEMODE_KLASSISK, "_r" MENUTREEMODE_RUBRIKER, and anything else MENUTREEMODE_STANDARD;
	 * the mode sets the list class and which images and header styling are written.
	 */
	public String Build(String sTreeViewName)
	{
		int ix, iNodeIndex, iType, iLevel, iMenuTreeMode;
		String sValue,sText,sTreeViewClass;
		// Stack of child levels of the groups whose lists are still open, with iNodeIndex as its
		// size; more than 100 nested open groups overflow it.
		int [] iNodeLevel= new int[100];

		iNodeIndex= 0;
		StringBuffer sBuf= new StringBuffer();

		if (sTreeViewName.endsWith("_k")) {
			iMenuTreeMode= MENUTREEMODE_KLASSISK;
			sTreeViewClass= "treeViewK";
		}
		else if (sTreeViewName.endsWith("_r")) {
			iMenuTreeMode= MENUTREEMODE_RUBRIKER;
			sTreeViewClass= "treeViewR";
		}
		else {
			iMenuTreeMode= MENUTREEMODE_STANDARD;
			sTreeViewClass= "treeViewS";
		}

		sBuf.append("<div id=\"tree\">");

		sBuf.append("<ul id=\"treeView\" class=\""+sTreeViewClass+"\">");

		// Classic mode images depend on iParentNode and iNodePosition, so these must be computed
		// before any HTML is written.
		if (iMenuTreeMode == MENUTREEMODE_KLASSISK && iMenuItems > 0) {
			SetMenuItemLevels();
		}

		for (ix= 0; ix < iMenuItems; ++ix) {
			iLevel= menuItems[ix].LE;
			iType= menuItems[ix].TY;
			sValue= menuItems[ix].VA;
			sText= menuItems[ix].TX;
			// Closes every open group whose child level is above this item's level, so the item
			// lands in the list of its nearest ancestor. Example: with groups open for child
			// levels 1, 2 and 3, the level-1 item "Lampor" closes the level-3 and level-2 lists
			// and stays in the level-1 list.
			while (iNodeIndex > 0 && iNodeLevel[iNodeIndex-1] >= iLevel+1) {
				--iNodeIndex;
				sBuf.append("</ul></li>");
			}
			switch (iType) {
				// Groups write their heading, open a nested list whose id is built from the item
				// index (the name the onclick handlers pass), and push their child level.
				case 0:
					// At level 0 in MENUTREEMODE_RUBRIKER the group is a plain header with no link
					// and no image, though its child list is still opened.
					if ((iMenuTreeMode == MENUTREEMODE_RUBRIKER) && iLevel == 0) {
						sBuf.append("<li class=\"rubriker\">");
						sBuf.append("<span>"+sText+"</span>");
					}
					else if (iMenuTreeMode == MENUTREEMODE_KLASSISK) {
						sBuf.append("<li>");
						AddGroupImagesK_before(menuItems[ix],sBuf);
						sBuf.append("<a onclick=\"showChildrenK('node"+ix+"');\">");
						AddGroupImagesK(menuItems[ix],sBuf);
						sBuf.append("<span>"+sText+"</span>");
						sBuf.append("</a>");
					}
					else {
						sBuf.append("<li>");
						sBuf.append("<a onclick=\"showChildren('node"+ix+"');\">");
						sBuf.append("<img src=\"../"+us_pyra.m_sRoot+"images/user/fpnode2.gif\" alt=\"\" />");
						sBuf.append("<span>"+sText+"</span>");
						sBuf.append("</a>");
					}
					sBuf.append("<ul id=\"node"+ix+"\" class=\"level"+(iLevel+1)+"\">");
					iNodeLevel[iNodeIndex++]= iLevel+1;
					break;
				// Leaf items write the li, the classic connector images outside the link, the
				// servlet link, then the icon inside it; the cases differ only in link parameters,
				// which match BuildWordlist.
				case 2:
					AddLILine(iMenuTreeMode,iLevel,sBuf);
					if (iMenuTreeMode == MENUTREEMODE_KLASSISK) {
						AddItemImagesK(menuItems[ix],sBuf);
					}
					sBuf.append("<a href=\"/servlet/us_pyra?wts.PAGE=h_skyltw.htm&$SELKEY="+sValue+"&$22901="+sValue+"&p=H\"");
					sBuf.append(" target=\""+m_sTarget[0]+"\"");
					sBuf.append(">");
					AddImageLine(iMenuTreeMode,iLevel,sBuf);
					sBuf.append("<span>"+sText+"</span>");
					sBuf.append("</a>");
					sBuf.append("</li>");
					break;
				case 3:
					AddLILine(iMenuTreeMode,iLevel,sBuf);
					if (iMenuTreeMode == MENUTREEMODE_KLASSISK) {
						AddItemImagesK(menuItems[ix],sBuf);
					}
					sBuf.append("<a href=\"/servlet/us_pyra?wts.PAGE=h_skyltl.htm&$SELKEY="+sValue+"&$22901="+sValue+"&p=H\"");
					sBuf.append(" target=\""+m_sTarget[0]+"\"");
					sBuf.append(">");
					AddImageLine(iMenuTreeMode,iLevel,sBuf);
					sBuf.append("<span>"+sText+"</span>");
					sBuf.append("</a>");
					sBuf.append("</li>");
					break;
				case 4:
					AddLILine(iMenuTreeMode,iLevel,sBuf);
					if (iMenuTreeMode == MENUTREEMODE_KLASSISK) {
						AddItemImagesK(menuItems[ix],sBuf);
					}
					sBuf.append("<a href=\"/servlet/us_pyra?wts.PAGE=h_skyltu.htm&$SELKEY="+sValue+"&$22901="+sValue+"&p=H&$COUNT=4\"");
					sBuf.append(" target=\""+m_sTarget[0]+"\"");
					sBuf.append(">");
					AddImageLine(iMenuTreeMode,iLevel,sBuf);
					sBuf.append("<span>"+sText+"</span>");
					sBuf.append("</a>");
					sBuf.append("</li>");
					break;
				case 5:
					AddLILine(iMenuTreeMode,iLevel,sBuf);
					if (iMenuTreeMode == MENUTREEMODE_KLASSISK) {
						AddItemImagesK(menuItems[ix],sBuf);
					}
					sBuf.append("<a href=\"/servlet/us_pyra?wts.PAGE=h_skyltl.htm&$SELKEY="+sValue+"&$22901="+sValue+"&p=H&$echoTXT="+iType+"\"");
					sBuf.append(" target=\""+m_sTarget[0]+"\"");
					sBuf.append(">");
					AddImageLine(iMenuTreeMode,iLevel,sBuf);
					sBuf.append("<span>"+sText+"</span>");
					sBuf.append("</a>");
					sBuf.append("</li>");
					break;
				case 12:	// Rubrik, Artikelsok
					AddLILine(iMenuTreeMode,iLevel,sBuf);
					if (iMenuTreeMode == MENUTREEMODE_KLASSISK) {
						AddItemImagesK(menuItems[ix],sBuf);
					}
					sBuf.append("<a href=\"/servlet/us_pyra?wts.PAGE=h_varugw.htm&$VGRK=TRUE&$SELKEY="+sValue+"&$22801="+sValue+"&p=H\"");
					sBuf.append(" target=\""+m_sTarget[0]+"\"");
					sBuf.append(">");
					AddImageLine(iMenuTreeMode,iLevel,sBuf);
					sBuf.append("<span>"+sText+"</span>");
					sBuf.append("</a>");
					sBuf.append("</li>");
					break;
				case 13:	// Rubrik, Artikelsok lista
					AddLILine(iMenuTreeMode,iLevel,sBuf);
					if (iMenuTreeMode == MENUTREEMODE_KLASSISK) {
						AddItemImagesK(menuItems[ix],sBuf);
					}
					sBuf.append("<a href=\"/servlet/us_pyra?wts.PAGE=h_varugl.htm&$VGRK=TRUE&$SELKEY="+sValue+"&$22801="+sValue+"&p=H\"");
					sBuf.append(" target=\""+m_sTarget[0]+"\"");
					sBuf.append(">");
					AddImageLine(iMenuTreeMode,iLevel,sBuf);
					sBuf.append("<span>"+sText+"</span>");
					sBuf.append("</a>");
					sBuf.append("</li>");
					break;
				case 14:	// Rubrik, Artikelsok ubildad lista
					AddLILine(iMenuTreeMode,iLevel,sBuf);
					if (iMenuTreeMode == MENUTREEMODE_KLASSISK) {
						AddItemImagesK(menuItems[ix],sBuf);
					}
					sBuf.append("<a href=\"/servlet/us_pyra?wts.PAGE=h_varugu.htm&$VGRK=TRUE&$SELKEY="+sValue+"&$22801="+sValue+"&p=H&$echoTXT="+iType+"\"");
					sBuf.append(" target=\""+m_sTarget[0]+"\"");
					sBuf.append(">");
					AddImageLine(iMenuTreeMode,iLevel,sBuf);
					sBuf.append("<span>"+sText+"</span>");
					sBuf.append("</a>");
					sBuf.append("</li>");
					break;
				case 15:	// Rubrik, Artikelsok lista filtrera
					AddLILine(iMenuTreeMode,iLevel,sBuf);
					if (iMenuTreeMode == MENUTREEMODE_KLASSISK) {
						AddItemImagesK(menuItems[ix],sBuf);
					}
					sBuf.append("<a href=\"/servlet/us_pyra?wts.PAGE=h_varugl.htm&$VGRK=TRUE&$SELKEY="+sValue+"&$22801="+sValue+"&p=H&$echoTXT="+iType+"\"");
					sBuf.append(" target=\""+m_sTarget[0]+"\"");
					sBuf.append(">");
					AddImageLine(iMenuTreeMode,iLevel,sBuf);
					sBuf.append("<span>"+sText+"</span>");
					sBuf.append("</a>");
					sBuf.append("</li>");
					break;
				// Unknown types write nothing, though the closing loop above has already run for
				// their level.
				default:
					break;
			}
		}
		// Closes the lists still open after the last item, so every opened ul and li is matched.
		while (iNodeIndex > 0) {
			--iNodeIndex;
			sBuf.append("</ul></li>");
		}
		sBuf.append("</ul>");
		sBuf.append("</div>");

		if (m_iTest > 0) {
			System.out.println("**********************************");
			System.out.println(sBuf);
			System.out.println("**********************************");
		}
		return sBuf.toString();
	}

	/**
	 * Level-0 entries in MENUTREEMODE_RUBRIKER get the rubriker class, the same styling a level-0
	 * group gets in Build.
	 */
	private void AddLILine(int iMenuTreeMode, int iLevel, StringBuffer sBuf)
	{
		if (iMenuTreeMode == MENUTREEMODE_RUBRIKER && iLevel == 0) {
			sBuf.append("<li class=\"rubriker\">");
		}
		else {
			sBuf.append("<li>");
		}
	}

	/**
	 * Document icon for a leaf link, left out for level-0 entries in MENUTREEMODE_RUBRIKER;
	 * classic mode uses its own image.
	 */
	private void AddImageLine(int iMenuTreeMode, int iLevel, StringBuffer sBuf)
	{
		if (iMenuTreeMode != MENUTREEMODE_RUBRIKER || iLevel != 0) {
			sBuf.append("<img src=\"../"+us_pyra.m_sRoot+"images/user/");
			if (iMenuTreeMode == MENUTREEMODE_KLASSISK) {
				sBuf.append("kfdoc.gif");
			}
			else {
				sBuf.append("fdoc.gif");
			}
			sBuf.append("\" alt=\"\" />");
		}
	}

	/**
	 * A NODE_TOP item is the very first top-level item, which has level 0 and so no vertical lines
	 * to draw.
	 */
	private void AddGroupImagesK_before(MenuItem m, StringBuffer sBuf)
	{
		if (m.iNodePosition != NODE_TOP) {
			AddVertLines(m,sBuf);
		}
	}

	/**
	 * Image chosen by position among siblings: NODE_TOP, NODE_LAST, and the plain node image
	 * for any other.
	 */
	private void AddGroupImagesK(MenuItem m, StringBuffer sBuf)
	{
		if (m.iNodePosition == NODE_TOP) {
			sBuf.append("<img src=\"../"+us_pyra.m_sRoot+"images/user/fpnodet.gif\" alt=\"\" />");
		}
		else if (m.iNodePosition == NODE_FIRST) {
			sBuf.append("<img src=\"../"+us_pyra.m_sRoot+"images/user/fpnode.gif\" alt=\"\" />");
		}
		else if (m.iNodePosition == NODE_LAST) {
			sBuf.append("<img src=\"../"+us_pyra.m_sRoot+"images/user/fplastno.gif\" alt=\"\" />");
		}
		else {
			sBuf.append("<img src=\"../"+us_pyra.m_sRoot+"images/user/fpnode.gif\" alt=\"\" />");
		}
		// Every group then gets the folder image after its connector.
		sBuf.append("<img src=\"../"+us_pyra.m_sRoot+"images/user/ffolderc.gif\" alt=\"\" />");
	}

	/**
	 * Leaf connector for classic mode: the vertical-line columns come first, then a closing
	 * connector for NODE_LAST and the plain one for every other position, NODE_TOP included; a
	 * level-0 item has no columns.
	 */
	private void AddItemImagesK(MenuItem m, StringBuffer sBuf)
	{
		AddVertLines(m,sBuf);
		if (m.iNodePosition == NODE_TOP) {
			sBuf.append("<img src=\"../"+us_pyra.m_sRoot+"images/user/fnode.gif\" alt=\"\" />");
		}
		else if (m.iNodePosition == NODE_LAST) {
			sBuf.append("<img src=\"../"+us_pyra.m_sRoot+"images/user/flastno.gif\" alt=\"\" />");
		}
		else {
			sBuf.append("<img src=\"../"+us_pyra.m_sRoot+"images/user/fnode.gif\" alt=\"\" />");
		}

	}

	/**
	 * Writes one image per level above the item: a vertical line where that ancestor is not
	 * NODE_LAST and a blank where it is. It needs iParentNode filled by SetMenuItemLevels and each
	 * parent exactly one level up, because sMap must hold at least LE characters.
	 */
	private void AddVertLines(MenuItem m, StringBuffer sBuf)
	{
		String sMap= "";
		MenuItem mx;

		// Walks from the parent up to the top-level ancestor, prepending one flag each time, so
		// sMap reads from the top level down. Example: "Nonstop" (level 3) has parent
		// "Textilfåtöljer" (NODE_LAST, 0), then "Fåtöljer" (1), then "Möbler" (1), giving "110":
		// line, line, blank.
		if (m.iParentNode >= 0) {
			mx= menuItems[m.iParentNode];
			while (mx.iParentNode >= 0) {
				sMap= (mx.iNodePosition != NODE_LAST ? "1":"0")+sMap;
				mx= menuItems[mx.iParentNode];
			}
			// The top-level ancestor has iParentNode -1, which ends the loop, so its flag is added
			// here.
			sMap= (mx.iNodePosition != NODE_LAST ? "1":"0")+sMap;
		}
		for (int ix=0; ix < m.LE; ++ix) {
			sBuf.append("<img src=\"../"+us_pyra.m_sRoot+"images/user/");
			if (sMap.charAt(ix) == '1') {
				sBuf.append("fvertlin.gif");
			}
			else {
				sBuf.append("fblank.gif");
			}
			sBuf.append("\" alt=\"\" />");
		}
	}

	/**
	 * Marks the run of siblings at level ilevel that starts at ix_start and recurses into each
	 * group's children. It returns the index of the first item that is not part of this run.
	 * Positions run NODE_FIRST, NODE_MIDDLE, NODE_LAST. Groups and plain items are counted
	 * separately.
	 */
	private int SetMenuItemLevels(int ix_parent, int ix_start, int ilevel)
	{
		int ix= ix_start;
		int iFirstGroup= -1, iFirstItem= -1, iLastGroup= -1, iLastItem= -1;
		boolean bFirstGroup= true, bFirstItem= true;

		// The run ends at the first item whose level differs from ilevel, deeper or shallower; a
		// shallower one belongs to an ancestor's run.
		while (ix < iMenuItems && menuItems[ix].LE == ilevel) {
			menuItems[ix].iParentNode= ix_parent;
			if (menuItems[ix].TY == 0) {
				if (bFirstGroup) {
					menuItems[ix].iNodePosition= NODE_FIRST;
					iFirstGroup= ix;
					bFirstGroup= false;
				}
				else {
					menuItems[ix].iNodePosition= NODE_MIDDLE;
				}
				iLastGroup= ix;
				// The recursion marks the group's subtree and returns the index after it, so the
				// loop goes on with this group's next sibling.
				ix= SetMenuItemLevels(ix,ix+1,menuItems[ix].LE+1);
			}
			else {
				if (bFirstItem) {
					menuItems[ix].iNodePosition= NODE_FIRST;
					iFirstItem= ix;
					bFirstItem= false;
				}
				else {
					menuItems[ix].iNodePosition= NODE_MIDDLE;
				}
				iLastItem= ix;
				ix++;
			}
		}
		// Only one entry of the run ends as NODE_LAST, whichever of the last group and the last
		// item comes later, and this can overwrite NODE_FIRST. Example: under "Möbler" the last
		// group "Designers" (24) comes before the last item (43), so "Designers" becomes
		// NODE_MIDDLE and 43 NODE_LAST.
		if (iLastGroup >= 0) {
			menuItems[iLastGroup].iNodePosition= NODE_LAST;
			if (iLastItem > iLastGroup) {
				menuItems[iLastGroup].iNodePosition= NODE_MIDDLE;
			}
		}
		if (iLastItem >= 0) {
			menuItems[iLastItem].iNodePosition= NODE_LAST;
			if (iLastGroup > iLastItem) {
				menuItems[iLastItem].iNodePosition= NODE_MIDDLE;
			}
		}
		return(ix);
	}

	/**
	 * Top-level pass. It scans every level-0 item, so siblings separated by deeper items are still
	 * found. Index 0 gets NODE_TOP, and the checks below leave it so.
	 */
	private void SetMenuItemLevels()
	{
		int ix= 0;
		int iFirstGroup= -1, iFirstItem= -1, iLastGroup= -1, iLastItem= -1;
		boolean bFirstGroup= true, bFirstItem= true;

		// First, do top level
		for (ix= 0; ix < iMenuItems; ++ix) {
			// Level-0 items keep iParentNode -1 from MenuItemAdd, and that -1 is what stops the
			// ancestor walk in AddVertLines.
			if (menuItems[ix].LE == 0) {
				if (menuItems[ix].TY == 0) {
					if (bFirstGroup) {
						menuItems[ix].iNodePosition= (ix == 0 ? NODE_TOP:NODE_FIRST);
						iFirstGroup= ix;
						bFirstGroup= false;
					}
					else {
						menuItems[ix].iNodePosition= NODE_MIDDLE;
					}
					// The returned index is not needed because this loop visits every index and
					// skips nonzero levels itself.
					SetMenuItemLevels(ix,ix+1,menuItems[ix].LE+1);
					iLastGroup= ix;
				}
				else {
					if (bFirstItem) {
						menuItems[ix].iNodePosition= (ix == 0 ? NODE_TOP:NODE_FIRST);
						iFirstItem= ix;
						bFirstItem= false;
					}
					else {
						menuItems[ix].iNodePosition= NODE_MIDDLE;
					}
					iLastItem= ix;
				}
			}
		}
		// Same last-sibling rule as the recursive pass, guarded so a NODE_TOP entry never changes.
		// In the sample data the last top-level group "Wäxter" (44) comes before the last
		// top-level item (61), so "Wäxter" ends NODE_MIDDLE and 61 NODE_LAST.
		if (iLastGroup >= 0 && menuItems[iLastGroup].iNodePosition != NODE_TOP) {
			menuItems[iLastGroup].iNodePosition= NODE_LAST;
		}
		if (iLastGroup >= 0 && iLastItem > iLastGroup && menuItems[iLastGroup].iNodePosition != NODE_TOP) {
			menuItems[iLastGroup].iNodePosition= NODE_MIDDLE;
		}
		if (iLastItem >= 0 && menuItems[iLastItem].iNodePosition != NODE_TOP) {
			menuItems[iLastItem].iNodePosition= NODE_LAST;
		}
		if (iLastItem >= 0 && iLastGroup > iLastItem && menuItems[iLastItem].iNodePosition != NODE_TOP) {
			menuItems[iLastItem].iNodePosition= NODE_MIDDLE;
		}

	}

	/**
	 * LE level, TY type, VA value used in links, TX display text (may contain HTML). iParentNode
	 * is -1 for top level. iNodePosition is the sibling position (NODE_TOP..NODE_LAST) set by SetMenuItemLevels.
	 */
	private static class MenuItem {
		// the old style
		int LE;
		int TY;
		String VA;
		String TX;
		// tree layout values
		int iParentNode;
		int iNodePosition;
		MenuItem() {}
	}

	/**
	 * Allocates room for iCount items; adding more than iCount makes MenuItemAdd throw
	 * ArrayIndexOutOfBoundsException. iMenuItems and iMaxLevels are left as they are.
	 */
	public void MenuItemsInit(int iCount)
	{
		menuItems= new MenuItem[iCount];
	}

	/**
	 * Items must come in tree order, each group followed directly by its children one level
	 * deeper, because Build and SetMenuItemLevels derive nesting only from order and level.
	 */
	public void MenuItemAdd(int iLevel_in, int iType_in, String sValue_in, String sText_in)
	{
		if (iLevel_in > iMaxLevels) {
			iMaxLevels= iLevel_in;
		}

		// Parent and position start as top level and NODE_TOP. Only SetMenuItemLevels changes
		// them, and only in classic mode.
		menuItems[iMenuItems]= new MenuItem();
		// the old style
		menuItems[iMenuItems].LE= iLevel_in;
		menuItems[iMenuItems].TY= iType_in;
		menuItems[iMenuItems].VA= sValue_in;
		menuItems[iMenuItems].TX= sText_in;
		// tree layout values
		menuItems[iMenuItems].iParentNode= -1;
		menuItems[iMenuItems].iNodePosition= NODE_TOP;
		iMenuItems++;
	}

    /**
     * Orders item indices by collated tag-free text, so markup such as the font tags around
     * "WMadeleine" does not affect its place.
     */
    public final Comparator<Integer> AO_COMPARE = new Comparator<Integer>() {
        public int compare(Integer o1, Integer o2){
			return m_Collate.compare(
				getPureText(menuItems[o1.intValue()].TX),
				getPureText(menuItems[o2.intValue()].TX));
		}
    };


	/**
	 * Sorts a separate index list and leaves menuItems in insertion order, so Build is unaffected.
	 * The collator is made on each call with PRIMARY strength, which ignores case, and Arrays.sort
	 * on objects is stable, so equal texts such as the two "Bowie" entries keep insertion order.
	 */
	public void MenuItemsSort()
	{
		menuItemList= new Integer[iMenuItems];
		for(int i = 0 ; i < iMenuItems ; i++) {
			menuItemList[i]= Integer.valueOf(i);
		}

		m_Collate = Collator.getInstance(m_locale);
		m_Collate.setStrength(Collator.PRIMARY);
		Arrays.sort(menuItemList,AO_COMPARE);

		if (m_iTest > 0) {
			for(int i = 0 ; i < iMenuItems ; i++) {
				System.out.println(menuItems[menuItemList[i].intValue()].TX);
			}
		}
	}

	/**
	 * Sample data for main: 62 entries, matching the size given to MenuItemsInit. Some texts start
	 * with a tag, a lowercase letter or V/W, which exercises getPureText, the uppercasing in
	 * getHeaderLetter and the V/W merge.
	 */
	private void MenuItemsCreate()
	{
		MenuItemsInit( 62 );
		MenuItemAdd(0,0,"","Möbler");
		MenuItemAdd(1,0,"","Fåtöljer");
		MenuItemAdd(2,0,"","Skinnfåtöljer");
		MenuItemAdd(3,13,"TRENOLL","Trenoll");
		MenuItemAdd(3,13,"THESELIU","Theselius");
		MenuItemAdd(3,14,"BOWIE","Bowie");
		MenuItemAdd(3,13,"REX","Rex");
		MenuItemAdd(3,13,"OXCHAIR","Oxchair");
		MenuItemAdd(2,0,"","Textilfåtöljer");
		MenuItemAdd(3,13,"NONSTOP","Nonstop");
		MenuItemAdd(3,13,"EGG","Egg");
		MenuItemAdd(3,13,"PLUT 1","Plut 1");
		MenuItemAdd(3,13,"LAMIN","Laminett");
		MenuItemAdd(1,0,"","Stolar");
		MenuItemAdd(2,13,"MATSTOL","Matstolar");
		MenuItemAdd(2,13,"UTESTOL","Utestolar");
		MenuItemAdd(2,0,"","Offentlig miljö");
		MenuItemAdd(3,13,"ALU","Alu");
		MenuItemAdd(3,13,"PK","PK");
		MenuItemAdd(3,13,"AXESS","Axess");
		MenuItemAdd(3,13,"INDEPEND","Independence");
		MenuItemAdd(3,13,"SWAN","Swan");
		MenuItemAdd(3,13,"MYRAN","Myran");
		MenuItemAdd(3,13,"SJUAN","Sjuan");
		MenuItemAdd(1,0,"","Designers");
		MenuItemAdd(2,0,"","DD");
		MenuItemAdd(3,3,"HOCKNEY","Hockney");
		MenuItemAdd(3,5,"BOWIE","Bowie");
		MenuItemAdd(3,3,"MM2","MM2");
		MenuItemAdd(3,3,"NONSTOP","Noon");
		MenuItemAdd(3,3,"RUUD","Ruud");
		MenuItemAdd(3,3,"JL","JL");
		MenuItemAdd(3,3,"THESELIU","Theselius");
		MenuItemAdd(3,3,"WALL","Wallclock");
		MenuItemAdd(2,3,"FRITZ","Fritz Hansen");
		MenuItemAdd(2,3,"KÄLLEMO","Källemo");
		MenuItemAdd(2,3,"DKONTOR1","Designkontor 1");
		MenuItemAdd(2,0,"","Skandiform");
		MenuItemAdd(3,2,"SKSTOL","Stolar");
		MenuItemAdd(3,13,"NOON","Soffor");
		MenuItemAdd(3,13,"OAK","Bord för alla rummen");
		MenuItemAdd(1,13,"LAMPOR","Lampor");
		MenuItemAdd(1,13,"INDETALJ","Inredningsdetaljer");
		MenuItemAdd(1,2,"UTG","Utgående artiklar");
		MenuItemAdd(0,0,"","Wäxter");
		MenuItemAdd(1,0,"","Rosor");
		MenuItemAdd(2,3,"SYLVIA","Sylvia");
		MenuItemAdd(2,3,"VICTORIA","Victoria");
		MenuItemAdd(2,3,"MADELEIN","<font color=\"red\"><b><i>WMadeleine</i></b></font>");
		MenuItemAdd(1,0,"","Lökväxter");
		MenuItemAdd(2,0,"","Tulpaner");
		MenuItemAdd(3,3,"MARGARET","ÅMargareta");
		MenuItemAdd(3,3,"DESIREE","ÄDesiree");
		MenuItemAdd(3,3,"BIRGITTA","ÖBirgitta");
		MenuItemAdd(2,4,"PINGST","åLiljor");
		MenuItemAdd(1,4,"ORKIDEE","äOrkideer");
		MenuItemAdd(1,3,"TILLBH","öTillbehör");
		MenuItemAdd(0,4,"REAJL","REA");
		MenuItemAdd(0,13,"LEK","Leksaker");
		MenuItemAdd(0,13,"KLÄDER","Kläder");
		MenuItemAdd(0,4,"SPECBEN","Specialtecken i benämning");
		MenuItemAdd(0,2,"BEST","Bästsäljare notyp");
	}
}
