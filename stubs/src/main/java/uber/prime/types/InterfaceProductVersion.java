// Stand-in for the maker's utility library (uber.*): the name, version and build date of a product.
package uber.prime.types;

public interface InterfaceProductVersion {
	String getBuildDate();

	String getProductDescription();

	String getProductName();

	String getVersionFull();
}
