/*
 * Pairs a test case's class name with its functional group class code, both taken from a
 * UniverseEntry, as a value key. Ordering, equality and hashing all use these two fields, class
 * name first, so groups sort by class and then by code and can serve as map keys or set members.
 */
package com.caldanix.cvt.engine.types;

import com.caldanix.cvt.core.types.FunctionalGroupClassCode;

public class UniverseFunctionalGroup implements Comparable<UniverseFunctionalGroup> {

	private final FunctionalGroupClassCode	functionalGroupClassCode;
	private final String					gsaClass;

	/**
	 * Both values are read from the entry once and held in final fields, so a group's key never
	 * changes after construction.
	 */
	UniverseFunctionalGroup(final UniverseEntry entry) {
		super();
		this.gsaClass = entry.getTestCaseId().getClassName();
		this.functionalGroupClassCode = entry.getFunctionalGroupClassCode();
	}

	/**
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	@Override
	public int compareTo(final UniverseFunctionalGroup obj) {
		// order by gsaClass, then by functional group class code
		int x = this.gsaClass.compareTo(obj.gsaClass);
		// Falls through to the class code only when the class names tie.
		if (x != 0) {
			return x;
		}

		return this.functionalGroupClassCode.compareTo(obj.functionalGroupClassCode);
	}

	/**
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(final Object obj) {
		if (obj == null) {
			return false;
		}

		if (obj == this) {
			return true;
		}

		if (!(obj instanceof UniverseFunctionalGroup)) {
			return false;
		}

		UniverseFunctionalGroup ufg = (UniverseFunctionalGroup) obj;

		if (!this.gsaClass.equals(ufg.gsaClass)) {
			return false;
		}

		return this.functionalGroupClassCode.equals(ufg.functionalGroupClassCode);
	}

	public FunctionalGroupClassCode getFunctionalGroupClassCode() {
		return this.functionalGroupClassCode;
	}

	public String getGsaClass() {
		return this.gsaClass;
	}

	/**
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// Same 17/37 combination as UniverseEntry, applied to the class name and then the code.
		int retval = 17;
		retval = retval * 37 + this.gsaClass.hashCode();
		retval = retval * 37 + this.functionalGroupClassCode.hashCode();
		return retval;
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "UniverseFunctionalGroup( gsaClass=" + this.gsaClass + ", functionalGroupClassCode=" + this.functionalGroupClassCode + " )";
	}

}
