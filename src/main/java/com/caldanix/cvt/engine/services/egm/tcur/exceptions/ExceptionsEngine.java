/*
 * Runs a fixed set of exception checkers over a transcript. Each message that passes the filters
 * is parsed as a DOM document and also built into a typed command, then offered to every checker
 * in registration order. Checkers share one context holding the schema version, results, survey,
 * universe and template, and each collects its exceptions in its own list. Callers call initialize
 * first, then reportMessage once per message, switching setInTestSessionTranscript as needed.
 * cleanUp then copies each checker's exceptions into the shared CvtExceptions that
 * getCvtExceptions returns.
 */
package com.caldanix.cvt.engine.services.egm.tcur.exceptions;

import com.caldanix.cvt.core.types.egmsurvey.EgmSurvey;
import com.caldanix.cvt.core.types.engineresults.CvtEngineResults;
import com.caldanix.cvt.core.types.engineresults.cvtexceptions.CvtException;
import com.caldanix.cvt.core.types.engineresults.cvtexceptions.CvtExceptions;
import com.caldanix.cvt.engine.services.egm.tcur.TranscriptProcessingMachine;
import com.caldanix.cvt.engine.types.TestSessionTemplate;
import com.caldanix.cvt.engine.types.Universe;
import com.caldanix.cvt.gsa.g2s.commands.communications.CvtG2sCommandFactory;
import com.caldanix.gsa.common.transcript2.types.TranscriptableMessage;
import com.caldanix.gsa.g2s.commands.AbstractG2SCommand;
import com.caldanix.gsa.g2s.commands.G2sCommandFactory;
import com.caldanix.gsa.g2s.core.messages.G2SMessageFactory;
import com.caldanix.gsa.g2s.core.messages.G2SMessageValidationException;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2SSchemaVersion;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.w3c.dom.Document;

import uber.prime.logger.LoggerProvider;
import uber.prime.utils.ValidateUtils;
import uber.prime.utils.W3CUtils;

public final class ExceptionsEngine extends LoggerProvider implements TranscriptProcessingMachine {

  public static final String CVT_TESTING_NAMESPACE_URI = "cvt:testing";

  private final G2sCommandFactory commandFactory;
  private final ExceptionsEngineContext context;
  /**
   * Transcript end whose messages are checked; messages from the other end are ignored, except
   * getSupportedEvents requests.
   */
  private final TranscriptableMessage.Transcript2MessageEnd end;
  /**
   * Checkers in the order they receive each message and contribute exceptions in cleanUp; a new
   * checker must be registered in the constructor to run at all.
   */
  private final List<ExceptionsEngineChecker> things;

  public ExceptionsEngine(final com.caldanix.gsa.common.transcript2.types.TranscriptableMessage.Transcript2MessageEnd end,
                          final G2SSchemaVersion schemaVersion,
                          final CvtEngineResults results,
                          final CvtExceptions exceptions,
                          final EgmSurvey egmSurvey,
                          final Universe universe,
                          final TestSessionTemplate testSessionTemplate) {

    super(ExceptionsEngine.class, "exceptions-engine");

    // results and testSessionTemplate are not validated, so they may be null and are passed to the
    // context as given.
    ValidateUtils.notNull(schemaVersion);
    ValidateUtils.notNull(exceptions);
    ValidateUtils.notNull(egmSurvey);
    ValidateUtils.notNull(universe);

    this.end = ValidateUtils.notNull(end);
    // Built for the same schema version used when parsing each message into a G2sMessage below.
    this.commandFactory = new CvtG2sCommandFactory(schemaVersion);
    this.context = new ExceptionsEngineContext(schemaVersion, results, exceptions, egmSurvey, universe, testSessionTemplate);

    things = new ArrayList<>();
    things.add(new Ce01UnknownDeviceInDescriptorListChecker(context));
    things.add(new Ce02FunctionalGroupsPresentButNotTestedChecker(context));
    things.add(new Ce03ExcludedTestCasesInAFunctionalGroupChecker(context));
    things.add(new Ce04DeviceClassesInTestSessionButNotTestedChecker(context));
    things.add(new Ce05UnknownAttributesAndChildElementsChecker(context));
    things.add(new Ce07UnknownClassElementChecker(context));
    things.add(new Ce08UnknownCommandElementChecker(context));
    things.add(new Ce09UnknownMeterNamesChecker(context));
    things.add(new Ce10UnknownDeviceMetersChecker(context));
    things.add(new Ce11UnknownNamespacesChecker(context));
    things.add(new Ce12UnknownStatusOrLogsChecker(context));

    things.add(new Ce13UnknownEventInSupportedEventListChecker(context));
    things.add(new Ce14UnknownEventInEventReportChecker(context));
    things.add(new Ce15RuntimeErrorReportChecker(context));

    things.add(new Ce16UnknownGatAlgorithmChecker(context));
  }

  @Override
  public void cleanUp() {

    infof("ExceptionsEngine#Update");
    // Each checker's cleanUp runs before its exceptions are copied, so findings added there are
    // included; checker lists are not cleared, so a second call copies them again.
    for (ExceptionsEngineChecker thing : things) {
      thing.cleanUp();
      for (CvtException exception : thing.getExceptions()) {
        add(exception);
      }
    }
  }

  /**
   * Returns the shared collection, which holds this engine's checker results only after cleanUp
   * has run.
   */
  public CvtExceptions getCvtExceptions() {
    return context.getExceptions();
  }

  @Override
  public void initialize() {
    for (ExceptionsEngineChecker thing : things) {
      thing.initialize();
    }
  }

  @Override
  public boolean reportMessage(final TranscriptableMessage transcriptableMessage) {

    if (transcriptableMessage.isTranscriptMarker()) {
      return true;
    }

    // Lets getSupportedEvents requests through from either end, so the supported-events checker
    // can record the request id it uses as its range start.
    if ((transcriptableMessage.getEnd() != end)
        && !transcriptableMessage.isCommand("eventHandler.getSupportedEvents")) {
      return true;
    }

    if (transcriptableMessage.isErrorIntentional()) {
      return true;
    }

    // Content that cannot be parsed is skipped without any log entry.
    Document document = parseMessage(transcriptableMessage);
    if (document == null) {
      return true;
    }

    AbstractG2SCommand command;
    // A message that fails schema validation or has no command mapping is logged, together with
    // each validation error record, and then skipped, so no checker sees it.
    try {
      G2sMessage g2sMessage = G2SMessageFactory.getInstance(transcriptableMessage, context.getSchemaVersion());
      command = commandFactory.newInstance(g2sMessage);
    } catch (G2SMessageValidationException | G2sCommandFactory.G2sCommandFactoryException e) {
      errorf("We got an unexpected Java exception processing message %s: [%s]", transcriptableMessage, e.getMessage());
      if (e instanceof G2SMessageValidationException) {
        Collection<G2SMessageValidationException.ErrorRecord> errors = ((G2SMessageValidationException) e).explain();
        for (G2SMessageValidationException.ErrorRecord error : errors) {
          errorf("* %s", error);
        }
      }
      return true;
    }

    // Checker return values are ignored, so a false result does not stop later checkers or later
    // messages.
    for (ExceptionsEngineChecker thing : things) {
      thing.reportMessage(transcriptableMessage, document, command);
    }
    return true;
  }

  /**
   * Affects only findings created afterwards, because each Finding copies the checker's flag when
   * it is built.
   */
  public void setInTestSessionTranscript(final boolean inTestSessionTranscript) {
    for (ExceptionsEngineChecker thing : things) {
      thing.setInTestSessionTranscript(inTestSessionTranscript);
    }
  }

  private void add(final CvtException exception) {
    // %-55.55s pads or truncates the class name to exactly 55 characters so the log lines align.
    infof("Add exception: %-55.55s - %s", exception.getClass().getSimpleName(), exception);
    context.getExceptions().add(exception);
  }

  /**
   * Returns null instead of throwing when W3CUtils cannot parse the content; reportMessage treats
   * null as a message to skip.
   */
  private Document parseMessage(final TranscriptableMessage transcriptableMessage) {
    Document document = null;
    try {
      document = W3CUtils.parse(transcriptableMessage.getContent());
    } catch (W3CUtils.W3CUtilsException e) {
      // Document is null so we handle the error.
    }
    return document;
  }

  /**
   * Bundle of shared inputs handed to every checker; being a non-static inner class, each context
   * belongs to its engine instance.
   */
  class ExceptionsEngineContext {
    private final EgmSurvey egmSurvey;
    private final CvtExceptions exceptions;
    private final CvtEngineResults results;
    private final G2SSchemaVersion schemaVersion;
    private final TestSessionTemplate testSessionTemplate;
    private final Universe universe;

    ExceptionsEngineContext(final G2SSchemaVersion schemaVersion,
                            final CvtEngineResults results,
                            final CvtExceptions exceptions,
                            final EgmSurvey egmSurvey,
                            final Universe universe,
                            final TestSessionTemplate testSessionTemplate) {
      this.schemaVersion = schemaVersion;
      this.results = results;
      this.exceptions = exceptions;
      this.egmSurvey = egmSurvey;
      this.universe = universe;
      this.testSessionTemplate = testSessionTemplate;
    }

    protected EgmSurvey getEgmSurvey() {
      return egmSurvey;
    }

    protected CvtExceptions getExceptions() {
      return exceptions;
    }

    protected CvtEngineResults getResults() {
      return results;
    }

    protected G2SSchemaVersion getSchemaVersion() {
      return schemaVersion;
    }

    protected TestSessionTemplate getTestSessionTemplate() {
      return testSessionTemplate;
    }

    protected Universe getUniverse() {
      return universe;
    }
  }
}
