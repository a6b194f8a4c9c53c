/*
 * Base class for exception checkers. The constructor finds each method named dispatch on the
 * subclass and maps it by the command it accepts, and reportMessage calls the matching method
 * through reflection. A dispatch taking a Document instead of a command becomes a catch-all, used
 * only when no command-specific method matches. Subclasses record results with add and build them
 * from Finding, which fixes a message id and a start and end range when it is created; the engine
 * later reads them through getExceptions.
 */
package com.caldanix.cvt.engine.services.egm.tcur.exceptions;

import com.caldanix.cvt.core.types.engineresults.cvtexceptions.CvtException;
import com.caldanix.gsa.common.transcript2.types.MessageIdType;
import com.caldanix.gsa.common.transcript2.types.TranscriptableMessage;
import com.caldanix.gsa.g2s.commands.AbstractG2SCommand;
import com.caldanix.gsa.g2s.core.types.G2SSchemaVersion;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;

import uber.prime.logger.LoggerProvider;
import uber.prime.types.StringType;
import uber.prime.utils.ClassUtil;
import uber.prime.utils.CollectionUtil;
import uber.prime.utils.ValidateUtils;

public abstract class ExceptionsEngineChecker extends LoggerProvider {

  private static final String ALL_METHOD = "all";

  private final ExceptionsEngine.ExceptionsEngineContext context;
  private final List<CvtException> exceptions;
  /**
   * Starts as true; Findings copy it when built, so a later change does not alter earlier
   * findings.
   */
  private boolean inTestSessionTranscript;
  /**
   * Keyed by command summary, or by ALL_METHOD for the Document catch-all; a second method with
   * the same key replaces the first.
   */
  private final Map<String, Method> methods;

  protected ExceptionsEngineChecker(final Class<? extends ExceptionsEngineChecker> clazz, final ExceptionsEngine.ExceptionsEngineContext engineContext) {
    this(clazz, clazz.getSimpleName(), engineContext);
  }

  protected ExceptionsEngineChecker(final Class<? extends ExceptionsEngineChecker> clazz,
                                    final String title,
                                    final ExceptionsEngine.ExceptionsEngineContext engineContext) {

    super(clazz, title);

    this.context = engineContext;
    this.inTestSessionTranscript = true;
    this.exceptions = new ArrayList<>();

    this.methods = CollectionUtil.newMap("methods", String.class);
    // These checks run at construction, so a dispatch with the wrong parameter count, first
    // parameter or return type fails when the engine builds the checker, not when a message
    // arrives.
    for (Method method : ClassUtil.getAllMethods(clazz, "dispatch")) {
      debugf("Method: %s", method);

      ValidateUtils.isTrue(method.getParameterTypes().length == 2);
      ValidateUtils.isTrue(ClassUtil.isInstanceOf(method.getParameterTypes()[0], TranscriptableMessage.class));
      ValidateUtils.isTrue(method.getReturnType().equals(boolean.class), "Method %s must return Boolean", method);

      Class<? extends Object> argClass = method.getParameterTypes()[1];
      if (ClassUtil.isInstanceOf(argClass, Document.class)) {
        this.methods.put(ALL_METHOD, method);
      } else if (ClassUtil.isInstanceOf(argClass, AbstractG2SCommand.class)) {
        // This key must equal the qualified command name that reportMessage looks up, or the
        // method is never called.
        methods.put(AbstractG2SCommand.Util.getSummary(argClass, "XXX"), method);
      } else {
        ValidateUtils.fail("Got an unsupported method: %s", method);
      }
    }
  }

  /**
   * Hook the engine runs after all messages and before it copies this checker's exceptions; the
   * default does nothing.
   */
  public void cleanUp() {
    return;
  }

  public Collection<CvtException> getExceptions() {
    return exceptions;
  }

  public void initialize() {
    return;
  }

  public final boolean reportMessage(final TranscriptableMessage transcriptableMessage,
                                     final Document document,
                                     final AbstractG2SCommand command) {

    Method method = null;
    try {
      // A command-specific method takes precedence; the Document method is tried only when none
      // matches, so with both mapped, a matching command never reaches the catch-all.
      method = this.methods.get(transcriptableMessage.getQualifiedCommandName());
      if (method != null) {
        Boolean result = (Boolean) ClassUtil.invokeMethod(method, this, transcriptableMessage, command);
        ValidateUtils.notNull(result, "We don't support a null value from the method " + method);
        return result.booleanValue();
      }

      method = methods.get(ALL_METHOD);
      if (method != null) {
        Boolean result = (Boolean) ClassUtil.invokeMethod(method, this, transcriptableMessage, document);
        return result.booleanValue();
      }

      return true;
    } catch (ClassUtil.ClassUtilException | IllegalArgumentException e) {
      errorf(e, "Unable to execute method %s", (Object) method);
      return true;
    }
  }

  public void setInTestSessionTranscript(final boolean inTestSessionTranscript) {
    this.inTestSessionTranscript = inTestSessionTranscript;
  }

  @Override
  public String toString() {
    return this.getClass().getSimpleName()
           + "( inTestSessionTranscript="
           + inTestSessionTranscript
           + ", methods="
           + methods.size()
           + ", exceptions="
           + exceptions.size()
           + " )";
  }

  protected void add(final CvtException exception) {
    this.exceptions.add(exception);
  }

  protected ExceptionsEngine.ExceptionsEngineContext getContext() {
    return context;
  }

  protected G2SSchemaVersion getSchemaVersion() {
    return context.getSchemaVersion();
  }

  protected boolean isInTestSessionTranscript() {
    return inTestSessionTranscript;
  }

  /**
   * Non-static inner class, so each Finding is tied to the checker that created it; its string
   * value is whatever text the subclass passes in.
   */
  protected abstract class Finding extends StringType {

    private static final long serialVersionUID = 1L;

    private final MessageIdType endMessageId;
    private final boolean inTestSessionTranscript;
    private final MessageIdType messageId;
    private final MessageIdType startMessageId;

    protected Finding(final String value,
                      final TranscriptableMessage transcriptableMessage,
                      final boolean inTestSessionTranscript) {

      super(value);
      this.inTestSessionTranscript = inTestSessionTranscript;

      this.messageId = transcriptableMessage.getMessageId();

      // With an associated command, start is this message and end is that command or its ack.
      // Otherwise, with a counterpart, start is the counterpart and end is this message or its
      // ack. If neither exists, both are this message. Example: message 12 with counterpart 10 and
      // ack 13 gives start 10 and end 13.
      MessageIdType start = transcriptableMessage.getMessageId();
      MessageIdType end = transcriptableMessage.getMessageId();

      if (transcriptableMessage.getAssociatedCommand() != null) {
        start = transcriptableMessage.getMessageId();
        end = transcriptableMessage.getAssociatedCommand().getMessageId();
        if (transcriptableMessage.getAssociatedCommand().getAssociatedAck() != null) {
          end = transcriptableMessage.getAssociatedCommand().getAssociatedAck().getMessageId();
        }
      } else if (transcriptableMessage.getCounterpart() != null) {
        start = transcriptableMessage.getCounterpart().getMessageId();
        end = transcriptableMessage.getMessageId();
        if (transcriptableMessage.getAssociatedAck() != null) {
          end = transcriptableMessage.getAssociatedAck().getMessageId();
        }
      }

      this.startMessageId = start;
      this.endMessageId = end;

    }

    public MessageIdType getMessageId() {
      return messageId;
    }

    MessageIdType getEndMessageId() {
      return endMessageId;
    }

    MessageIdType getStartMessageId() {
      return startMessageId;
    }

    boolean isInTestSessionTranscript() {
      return inTestSessionTranscript;
    }

  }

}
