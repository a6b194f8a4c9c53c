/*
 * Reads an authority's requirements file into groups of requirements plus a list of source
 * documents, and renders them as an HTML page. getInstance() parses the file, and each nested
 * class fills itself from its element through XmlUnmarshaller. resolve() copies each source
 * document's title onto the requirements that reference it. toHTML() then writes one table per
 * group, followed by the list of source documents. Call resolve() before toHTML(), or the Source
 * column stays empty.
 */
package com.caldanix.cvt.core.types;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.w3c.dom.Element;

import uber.prime.exceptions.UberException;
import uber.prime.types.XmlContent;
import uber.prime.utils.ClassUtil;
import uber.prime.utils.W3CUtils;
import uber.prime.utils.jaxb.JaxbElement;
import uber.prime.utils.jaxb.JaxbElementAttributeAnnotation;
import uber.prime.utils.jaxb.JaxbElementObjectAnnotation;
import uber.prime.utils.jaxb.JaxbListAnnotation;
import uber.prime.utils.xml.XmlUnmarshaller;

/**
 * An authority's requirements, in groups, each naming the source document it comes from and the
 * test cases that cover it.
 */
@JaxbElement( name = "auth-test-case-requirements" )
public class AuthTestCaseRequirements {

	/** The requirements file could not be read. */
	public static class AuthTestCaseRequirementsException extends UberException {
		private static final long serialVersionUID = 1L;

		public AuthTestCaseRequirementsException( final Throwable cause ) {
			super( cause );
		}
	}

	@JaxbElementObjectAnnotation( name = "source-documents", type = SourceDocuments.class )
	private SourceDocuments sourceDocuments = new SourceDocuments();

	@JaxbListAnnotation( compositeTypes = @JaxbElementObjectAnnotation( name = "auth-requirements", type = AuthRequirements.class ) )
	private final List<AuthRequirements> authRequirements = new ArrayList<>();

	@ClassUtil.NewInstanceConstructor
	public AuthTestCaseRequirements( final Element root ) {
		new XmlUnmarshaller().unmarshall( this, root );
		// After this step sourceDocuments is never null, so resolve() and toHTML() use it without
		// checks.
		if ( sourceDocuments == null ) {
			sourceDocuments = new SourceDocuments();
		}
	}

	public static AuthTestCaseRequirements getInstance( final File file ) throws AuthTestCaseRequirementsException {
		try {
			return new AuthTestCaseRequirements( W3CUtils.parse( file ).getDocumentElement() );
		} catch ( final W3CUtils.W3CUtilsException | RuntimeException e ) {
			throw new AuthTestCaseRequirementsException( e );
		}
	}

	/**
	 * Returns the live list, not a copy, so changes to it show in this object.
	 */
	public Collection<AuthRequirements> getAuthRequirements() {
		return authRequirements;
	}

	public SourceDocuments getSourceDocuments() {
		return sourceDocuments;
	}

	/** Gives each requirement the title of the source document it names. */
	public void resolve() {
		for ( final AuthRequirements group : authRequirements ) {
			for ( final AuthRequirement requirement : group.getAuthRequirements() ) {
				final SourceDocument doc = sourceDocuments.getSourceDocument( requirement.sourceDocumentRef );
				// For example, a reference "D1" that matches a document titled "Spec" gives
				// "Spec". An unknown reference "D9" is shown as "D9" itself. Calling resolve()
				// again recomputes every title.
				requirement.sourceDocumentTitle = doc == null ? requirement.sourceDocumentRef : doc.getTitle();
			}
		}
	}

	/** @return the requirements as an HTML page. */
	public XmlContent toHTML() {
		final StringBuilder sb = new StringBuilder( "<html><body>\n" );
		for ( final AuthRequirements group : authRequirements ) {
			// Each group becomes a heading of its id and title, followed by a four-column table.
			// Every text passes through escape().
			sb.append( "<h2>" ).append( escape( group.getId() ) ).append( ' ' ).append( escape( group.getTitle() ) ).append( "</h2>\n" );
			sb.append( "<table border=\"1\"><tr><th>Requirement</th><th>Text</th><th>Source</th><th>Test Cases</th></tr>\n" );
			for ( final AuthRequirement r : group.getAuthRequirements() ) {
				sb.append( "<tr><td>" ).append( escape( r.getId() ) ).append( "</td><td>" ).append( escape( r.getText() ) )
						.append( "</td><td>" ).append( escape( r.getSourceDocumentTitle() ) ).append( "</td><td>" )
						.append( escape( r.getTestCaseIds() ) ).append( "</td></tr>\n" );
			}
			sb.append( "</table>\n" );
		}
		sb.append( "<h2>Source Documents</h2>\n<ul>\n" );
		for ( final SourceDocument doc : sourceDocuments.getSourceDocuments() ) {
			sb.append( "<li>" ).append( escape( doc.getId() ) ).append( ": " ).append( escape( doc.getTitle() ) ).append( "</li>\n" );
		}
		return new XmlContent( sb.append( "</ul>\n</body></html>\n" ).toString() );
	}

	private static String escape( final String text ) {
		// The ampersand is replaced first, so the entities added after it are not escaped a second
		// time: "a<b" becomes "a&lt;b". Null gives an empty cell.
		return text == null ? "" : text.replace( "&", "&amp;" ).replace( "<", "&lt;" ).replace( ">", "&gt;" ).replace( "\"", "&quot;" );
	}

	/** A group of requirements. */
	@JaxbElement( name = "auth-requirements" )
	public static class AuthRequirements {
		@JaxbElementAttributeAnnotation( name = "id", required = false, defaultValue = "" )
		private String id = "";
		@JaxbElementAttributeAnnotation( name = "title", required = false, defaultValue = "" )
		private String title = "";
		@JaxbListAnnotation( compositeTypes = @JaxbElementObjectAnnotation( name = "auth-requirement", type = AuthRequirement.class ) )
		private final List<AuthRequirement> requirements = new ArrayList<>();

		@ClassUtil.NewInstanceConstructor
		public AuthRequirements( final Element root ) {
			new XmlUnmarshaller().unmarshall( this, root );
		}

		public String getId() {
			return id;
		}

		public String getTitle() {
			return title;
		}

		public Collection<AuthRequirement> getAuthRequirements() {
			return requirements;
		}
	}

	/** One requirement. */
	@JaxbElement( name = "auth-requirement" )
	public static class AuthRequirement {
		@JaxbElementAttributeAnnotation( name = "id", required = false, defaultValue = "" )
		private String id = "";
		@JaxbElementAttributeAnnotation( name = "text", required = false, defaultValue = "" )
		private String text = "";
		@JaxbElementAttributeAnnotation( name = "source-document", required = false, defaultValue = "" )
		private String sourceDocumentRef = "";
		@JaxbElementAttributeAnnotation( name = "test-case-ids", required = false, defaultValue = "" )
		private String testCaseIds = "";
		/**
		 * This field carries no XML annotation. Only resolve() assigns it, so it stays "" until
		 * then.
		 */
		private transient String sourceDocumentTitle = "";

		@ClassUtil.NewInstanceConstructor
		public AuthRequirement( final Element root ) {
			new XmlUnmarshaller().unmarshall( this, root );
		}

		public String getId() {
			return id;
		}

		public String getText() {
			return text;
		}

		public String getSourceDocumentRef() {
			return sourceDocumentRef;
		}

		public String getSourceDocumentTitle() {
			return sourceDocumentTitle;
		}

		public String getTestCaseIds() {
			return testCaseIds;
		}
	}

	/** The source documents the requirements name. */
	@JaxbElement( name = "source-documents" )
	public static class SourceDocuments {
		@JaxbListAnnotation( compositeTypes = @JaxbElementObjectAnnotation( name = "source-document", type = SourceDocument.class ) )
		private final List<SourceDocument> documents = new ArrayList<>();

		/**
		 * Gives the empty set used as the field's initial value and when the constructor finds
		 * none after unmarshalling.
		 */
		public SourceDocuments() {
		}

		@ClassUtil.NewInstanceConstructor
		public SourceDocuments( final Element root ) {
			new XmlUnmarshaller().unmarshall( this, root );
		}

		public Collection<SourceDocument> getSourceDocuments() {
			return documents;
		}

		public SourceDocument getSourceDocument( final String id ) {
			for ( final SourceDocument doc : documents ) {
				// A linear search. With duplicate ids the first document wins, and a null id
				// matches nothing.
				if ( doc.getId().equals( id ) ) {
					return doc;
				}
			}
			return null;
		}
	}

	/** One source document. */
	@JaxbElement( name = "source-document" )
	public static class SourceDocument {
		@JaxbElementAttributeAnnotation( name = "id", required = true )
		private String id;
		@JaxbElementAttributeAnnotation( name = "title", required = false, defaultValue = "" )
		private String title = "";

		@ClassUtil.NewInstanceConstructor
		public SourceDocument( final Element root ) {
			new XmlUnmarshaller().unmarshall( this, root );
		}

		public String getId() {
			return id;
		}

		public String getTitle() {
			return title;
		}
	}
}
