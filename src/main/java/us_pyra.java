/**
 * Stand-in for the larger web program's us_pyra servlet, which every link of MenuTree points at.
 * MenuTree reads only its web-root prefix of the image paths; empty gives "../images/user/...".
 * A caller may set it.
 */
public class us_pyra {
	public static String m_sRoot= "";
}
