/*
 * Handles the host side of WAT exchanges with an EGM. When the EGM starts a transfer,
 * watInitiateTransfer answers with an authorization that echoes the EGM's own request back as
 * approved. When the EGM commits, watCommitTransfer acknowledges it and stores the commit in a
 * tracker keyed by request ID. initiateRequest runs the host-started flow: it reserves a tracker
 * slot for a fresh request ID, sends the initiate request, then reads the matching commit from the
 * tracker to decide success.
 */
package com.caldanix.cvt.engine.algorithms.wat;

import com.caldanix.cvt.engine.algorithms.TransactionTracker;
import com.caldanix.cvt.engine.types.CvtEgm;
import com.caldanix.g2s.smarthost.v1.algorithms.HostAlgorithmCommandHandlerSkeleton;
import com.caldanix.g2s.smarthost.v1.services.sequencegenerator.SequenceGenerator;
import com.caldanix.gsa.g2s.commands.eventhandler.EventHandlerEventReport;
import com.caldanix.gsa.g2s.commands.wat.WatAuthorizeTransfer;
import com.caldanix.gsa.g2s.commands.wat.WatCommitTransfer;
import com.caldanix.gsa.g2s.commands.wat.WatCommitTransferAck;
import com.caldanix.gsa.g2s.commands.wat.WatInitiateRequest;
import com.caldanix.gsa.g2s.commands.wat.WatInitiateTransfer;
import com.caldanix.gsa.g2s.commands.wat.WatRequestPending;
import com.caldanix.gsa.g2s.core.enums.G2SWatEgmException;
import com.caldanix.gsa.g2s.core.enums.G2SWatHostException;
import com.caldanix.gsa.g2s.core.enums.IdReaderType;
import com.caldanix.gsa.g2s.core.enums.WATDirection;
import com.caldanix.gsa.g2s.core.enums.WATPaymentMethod;
import com.caldanix.gsa.g2s.core.types.G2sMeterValue;
import com.caldanix.gsa.g2s.datamodel.bindings.wat.WatAuthorizeTransferInfo;
import com.caldanix.gsa.g2s.datamodel.bindings.wat.WatAuthorizeTransferInfoSkeleton;
import com.caldanix.gsa.g2s.datamodel.bindings.wat.WatInitiateTransferInfoSkeleton;
import com.caldanix.gsa.g2s.devices.EventHandlerDevice;
import com.caldanix.gsa.g2s.devices.WATDevice;
import com.caldanix.gsa.g2s.transport.commsmanager.G2sCommsManager;
import com.caldanix.gsa.g2s.transport.types.ResponseAPICallResult2;

import java.util.Calendar;

import uber.prime.types.APICallResult;
import uber.prime.utils.DateUtil;
import uber.prime.utils.UberOptional;

/**
 * Handle EGM WAT commands and reports.
 */
public class CvtWatCommandHandler extends HostAlgorithmCommandHandlerSkeleton< CvtWatAlgorithmConfig >
{
  // Tracker that we use to hold commit transfers from the EGM.
  private final TransactionTracker< WatCommitTransfer > commitResults;

  /**
   * Construct the command handler.
   */
  public CvtWatCommandHandler( final CvtWatAlgorithm algorithm )
  {
    super( algorithm );

    // Shared by two paths: watCommitTransfer stores commits in it, and sendInitiateRequest
    // creates, reads and cleans up its entries, keyed by the request ID the host generated.
    commitResults = new TransactionTracker<>();
  }

  /**
   * This override does nothing with event reports, so no state in this handler changes when one
   * arrives.
   */
  @Override
  public void eventHandlerEventReport( final EventHandlerDevice device, final G2sCommsManager commsManager, final EventHandlerEventReport request )
  {
    // Event reports are ignored.
  }

  @Override
  public void watCommitTransfer( final WATDevice device, final G2sCommsManager commsManager, final WatCommitTransfer request )
  {
    infof( "The EGM is committing a WAT transfer." );
    infof( "* Transaction ID : %d", request.getCommitRequest().getTransactionId() );
    infof( "* Request ID       : %d", request.getCommitRequest().getRequestId() );

    //
    // If we requested this commit, store it.
    commitResults.setResultValue( request.getCommitRequest().getRequestId(), request );

    //
    // The tester always responds that the commit was received.
    WatCommitTransferAck response = new WatCommitTransferAck( device, request.getCommitRequest().getTransactionId(), request.getCommitRequest().getRequestId() );
    // The ack echoes the commit's transaction and request IDs and is sent whatever the commit's
    // EGM exception says; sendInitiateRequest later judges success or failure from the stored
    // commit.
    sendResponse( request, response );
  }

  @Override
  public void watInitiateTransfer( final WATDevice device, final G2sCommsManager commsManager, final WatInitiateTransfer request )
  {
    infof( "The EGM is initiating a WAT transfer." );
    infof( "* Transaction ID : %d", request.getTransferRequest().getTransactionId() );
    infof( "* Request ID       : %d", request.getTransferRequest().getRequestId() );

    // Builds the authorization by copying the EGM's request field for field, so account, player,
    // ID number, payment method, direction, expiry and the full requested cashable amount are
    // approved unchanged.
    WatAuthorizeTransferInfo authorize = new WatAuthorizeTransferInfoSkeleton()
    {
      @Override
      public String getAccountId()
      {
        return request.getTransferRequest().getAccountId();
      }

      @Override
      public G2sMeterValue getAuthorizedCashableAmount()
      {
        return request.getTransferRequest().getRequestCashableAmount();
      }

      @Override
      public Calendar getExpireDateTime()
      {
        return request.getTransferRequest().getExpireDateTime();
      }

      @Override
      public G2SWatHostException getHostException()
      {
        // Every EGM-initiated transfer is reported as authorized; this handler makes no check on
        // amount, account or player.
        return G2SWatHostException.TRANSFER_AUTHORIZED;
      }

      @Override
      public String getIdNumber()
      {
        return request.getTransferRequest().getIdNumber();
      }

      @Override
      public IdReaderType getIdReaderType()
      {
        return request.getTransferRequest().getIdReaderType();
      }

      @Override
      public WATPaymentMethod getPayMethod()
      {
        return request.getTransferRequest().getPayMethod();
      }

      @Override
      public String getPlayerId()
      {
        return request.getTransferRequest().getPlayerId();
      }

      @Override
      public long getRequestId()
      {
        return request.getTransferRequest().getRequestId();
      }

      @Override
      public long getTransactionId()
      {
        return request.getTransactionId();
      }

      @Override
      public WATDirection getWatDirection()
      {
        return request.getTransferRequest().getWatDirection();
      }
    };

    WatAuthorizeTransfer response = new WatAuthorizeTransfer( device, authorize );
    sendResponse( request, response );
  }

  /**
   * Initiate a WAT transfer to the EGM
   *
   * @param device the WAT device to transfer to.
   * @param params the transfer parameters.
   * @return the WAT transfer result.
   */
  CvtEgm.WatTransferResult initiateRequest( final WATDevice device, final CvtEgm.InitiateWatTransferParams params )
  {
    // Collapses the send result into a WatTransferResult: an error result carries the failure, and
    // an empty result signals success.
    APICallResult result = sendInitiateRequest( device, params );
    if ( result.isError() ) {
      return new CvtEgm.WatTransferResult( result );
    }

    return new CvtEgm.WatTransferResult();
  }

  /**
   * Send an initiate request to the EGM and wait for commit or error.
   *
   * @return the result of the initiate request.
   */
  private APICallResult sendInitiateRequest( final WATDevice device, final CvtEgm.InitiateWatTransferParams params )
  {
    // Each initiate gets a new ID from the "wat.requestId" sequence; this ID is the tracker key
    // that later matches the EGM's commit back to this call.
    long requestId = SequenceGenerator.getNextSequenceNumberAsLong( "wat.requestId" );

    // The tracker slot is registered before the request is sent, because the EGM's commit can
    // reach watCommitTransfer as soon as the request is out.
    infof( "Sending initiate WAT transfer for %s using requestId ID %s.", params.getTransferAmount().formatAsDollars(), requestId );

    // Register ourselves to receive the commit transfer.
    commitResults.createTransaction( requestId );

    // Build and send the initiate wat transfer request.
    WatInitiateRequest request =
        new WatInitiateRequest( device, new WatInitiateTransferCreditMeter( requestId,
                                                                            params.getTransferAmount(),
                                                                            params.getDirection() ) );
    // The comment, test session ID and test case ID are copied from the caller's params onto the
    // outgoing command; the session ID is sent in displayable form and the test case ID as its raw
    // value.
    request.setComment( params.getComment() );
    request.setTestSessionId2( params.getTestSessionId().toDisplayable() );
    request.setTestCaseId2( params.getTestCaseId().getValue() );

    // Waits up to 30000 ms (30 seconds) for the EGM's WatRequestPending reply; a pending reply
    // does not settle the transfer, whose outcome is read from the commit below.
    ResponseAPICallResult2< WatRequestPending > result = sendRequest( 30000L, request, WatRequestPending.class );
    if ( result.isError() ) {
      warnf( "Error sending initiateRequest to the EGM for bonus ID %d", requestId );
      // Each failure path removes the tracker slot for this request ID before returning.
      commitResults.cleanUpTransaction( requestId );
      return new APICallResult( result );
    }

    // Wait for the commit transfer.
    UberOptional< WatCommitTransfer > commitResult = commitResults.getResultValue( requestId );
    // A missing value from the tracker is treated as a timeout, meaning no commit for this request
    // ID arrived.
    if ( commitResult.isMissing() ) {
      // Timeout waiting for the wat commit.
      warnf( "Timed out waiting for commit transfer command for %d", requestId );
      commitResults.cleanUpTransaction( requestId );
      return new APICallResult( true, "Timed out waiting for commit transfer command for " + requestId );
    }

    //
    // If there is an error indicated in the returned commit result, then we must have encountered a problem.
    G2SWatEgmException error = commitResult.get().getCommitRequest().getEGMException();
    // Any EGM exception other than TRANSFER_SUCCESSFUL fails the call, and its text goes into the
    // error message, e.g. "WAT commit failed " followed by that text.
    if ( error != G2SWatEgmException.TRANSFER_SUCCESSFUL ) {
      warnf( "WAT commit failed %s.", error.getText() );
      commitResults.cleanUpTransaction( requestId );
      return new APICallResult( true, "WAT commit failed " + error.getText() );
    }

    // Reached only when the EGM answered pending and its commit reported TRANSFER_SUCCESSFUL.
    return new APICallResult();
  }

  //
  // Class WatInitiateTransfer implementation for crediting the EGM.
  //
  private class WatInitiateTransferCreditMeter extends WatInitiateTransferInfoSkeleton
  {
    /**
     * Only the cashable amount, request ID and direction vary per transfer; the getters below fix
     * every other field of the initiate info.
     */
    private final G2sMeterValue amount;
    private final WATDirection direction;
    private final long requestId;

    WatInitiateTransferCreditMeter( final long requestId, final G2sMeterValue amount, final WATDirection direction )
    {
      this.requestId = requestId;
      this.amount = amount;
      this.direction = direction;
    }

    @Override
    public String getAccountId()
    {
      return "";
    }

    @Override
    public Calendar getExpireDateTime()
    {
      return DateUtil.ZERO_CALENDAR;
    }

    @Override
    public String getIdNumber()
    {
      return "";
    }

    @Override
    public IdReaderType getIdReaderType()
    {
      return IdReaderType.NONE;
    }

    @Override
    public WATPaymentMethod getPayMethod()
    {
      // Transfers are always requested as credit payments.
      return WATPaymentMethod.PAY_CREDIT;
    }

    @Override
    public String getPlayerId()
    {
      return "";
    }

    @Override
    public G2sMeterValue getRequestCashableAmount()
    {
      return amount;
    }

    @Override
    public long getRequestId()
    {
      return requestId;
    }

    @Override
    public G2sMeterValue getRequestNonCashableAmount()
    {
      // Non-cashable and promotional amounts are always zero, so the whole transfer amount travels
      // in the cashable field.
      return G2sMeterValue.ZERO;
    }

    @Override
    public G2sMeterValue getRequestPromoAmount()
    {
      return G2sMeterValue.ZERO;
    }

    @Override
    public long getTransactionId()
    {
      // The initiate always carries transaction ID 0; the transaction ID that watCommitTransfer
      // logs is read from the EGM's commit.
      return 0;
    }

    @Override
    public WATDirection getWatDirection()
    {
      return direction;
    }
  }
}
