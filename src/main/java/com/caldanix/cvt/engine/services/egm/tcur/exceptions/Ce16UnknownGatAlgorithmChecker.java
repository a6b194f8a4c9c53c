/*
 * Scans every algorithm of every component in a GAT component list and adds one CE16 exception for
 * each algorithm whose type is not an original one. For example, a component listing two such
 * algorithms yields two exceptions. Each exception carries the algorithm and the message, start
 * and end ids that the Finding derives from the list message.
 */
package com.caldanix.cvt.engine.services.egm.tcur.exceptions;

import com.caldanix.cvt.core.types.engineresults.cvtexceptions.CvtExceptionCe16UnknownGatAlgorithm;
import com.caldanix.gsa.common.transcript2.types.TranscriptableMessage;
import com.caldanix.gsa.g2s.commands.gat.GatComponentList;
import com.caldanix.gsa.g2s.core.types.G2sHashAlgorithm;
import com.caldanix.gsa.g2s.datamodel.bindings.gat.G2sGatComponentOutbound;

import uber.prime.utils.ClassUtil;

public class Ce16UnknownGatAlgorithmChecker extends ExceptionsEngineChecker {

  public Ce16UnknownGatAlgorithmChecker(final ExceptionsEngine.ExceptionsEngineContext context) {
    super(Ce16UnknownGatAlgorithmChecker.class, context);
  }

  @ClassUtil.InvokedByReflection
  public boolean dispatch(final TranscriptableMessage transcriptableMessage, final GatComponentList command) {

    // An empty component list, or a component with no algorithms, adds nothing.
    for (G2sGatComponentOutbound component : command.getComponents()) {
      for (G2sGatComponentOutbound.GatAlgorithm algorithm : component.getAlgorithms()) {
        // isOriginal alone decides what counts as unknown here; algorithms for which it returns
        // true are skipped.
        if (!algorithm.getAlgorithmType().isOriginal()) {
          UnknownAlgorithmFinding finding = new UnknownAlgorithmFinding(transcriptableMessage, isInTestSessionTranscript(), algorithm
              .getAlgorithmType());
          add(new CvtExceptionCe16UnknownGatAlgorithm(finding.getMessageId(),
                                                      finding.getStartMessageId(),
                                                      finding.getEndMessageId(),
                                                      finding.isInTestSessionTranscript(),
                                                      finding.getAlgorithm()));
        }
      }
    }

    return true;
  }

  /**
   * Keeps the algorithm object itself so the exception receives the typed value rather than its
   * displayable text.
   */
  private class UnknownAlgorithmFinding extends Finding {

    private static final long serialVersionUID = 1L;

    private final G2sHashAlgorithm hashAlgorithm;

    UnknownAlgorithmFinding(final TranscriptableMessage transcriptableMessage,
                            final boolean inTestSessionTranscript,
                            final G2sHashAlgorithm hashAlgorithm) {
      // The displayable form of the algorithm is the Finding string value.
      super(hashAlgorithm.toDisplayable(), transcriptableMessage, inTestSessionTranscript);
      this.hashAlgorithm = hashAlgorithm;
    }

    G2sHashAlgorithm getAlgorithm() {
      return hashAlgorithm;
    }

  }

}
