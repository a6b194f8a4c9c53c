// Stand-in for the maker's utility library (uber.*): licence product key types. No key can be made or decoded here.
package uber.prime.radblue.common.licensemanager;

public final class RadBlueLicense {
	private RadBlueLicense() {
	}

	/** A verified product key (first format); none can be created. */
	public static final class ProductKey {
		private ProductKey() {
		}
	}

	/** A verified product key (second format); none can be created. */
	public static final class ProductKey2 {
		private ProductKey2() {
		}
	}
}
