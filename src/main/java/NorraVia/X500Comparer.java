package NorraVia;

import javax.security.auth.x500.X500Principal;

class X500Comparer {

	/** Compares two distinguished names as names (canonical form), not as text. */
	static boolean areEqual(String name1,String name2) {
		return new X500Principal(name1).equals(new X500Principal(name2));
	}
}
