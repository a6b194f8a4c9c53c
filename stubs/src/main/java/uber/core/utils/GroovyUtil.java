// Stand-in for the maker's utility library (uber.*): runs Groovy scripts and templates.
package uber.core.utils;

import groovy.lang.Binding;
import groovy.lang.GroovyShell;
import groovy.text.SimpleTemplateEngine;

import uber.prime.exceptions.UberException;

public final class GroovyUtil {
	private GroovyUtil() {
	}

	public static class GroovyUtilException extends UberException {
		private static final long serialVersionUID = 1L;

		public GroovyUtilException(final Throwable cause, final String format, final Object... args) {
			super(cause, format, args);
		}
	}

	public static Binding newBinding() {
		return new Binding();
	}

	/** The value of the script run with the binding. */
	public static Object executeGroovyScript(final Binding binding, final String script) throws GroovyUtilException {
		try {
			return new GroovyShell(binding).evaluate(script);
		} catch (final RuntimeException e) {
			throw new GroovyUtilException(e, "Groovy script failed: %s", e.getMessage());
		}
	}

	/** The template (${...} and <% %> forms) filled in from the binding's variables. */
	@SuppressWarnings("unchecked")
	public static String executeTemplate(final Binding binding, final String template) throws GroovyUtilException {
		try {
			return new SimpleTemplateEngine().createTemplate(template).make(binding.getVariables()).toString();
		} catch (final Exception e) {
			throw new GroovyUtilException(e, "Groovy template failed: %s", e.getMessage());
		}
	}
}
