package com.caldanix.cvt.engine.algorithms.wat;

import com.caldanix.cvt.engine.types.CvtEgm;
import com.caldanix.g2s.smarthost.v1.algorithms.HostAlgorithm;
import com.caldanix.g2s.smarthost.v1.algorithms.watserver.WatAlgorithm;
import com.caldanix.g2s.smarthost.v1.egm.CoreSmartHostEgm;
import com.caldanix.gsa.g2s.devices.WATDevice;

import uber.prime.utils.ClassUtil;

/**
 * WAT algorithm.
 */
public class CvtWatAlgorithm extends WatAlgorithm
{
  /**
   * Created in init rather than in the constructor. registerCommandHandlers and initiateWatRequest
   * both use this field, so both depend on init having run first.
   */
  private CvtWatCommandHandler commandHandler;

  @ClassUtil.NewInstanceConstructor
  public CvtWatAlgorithm( final CvtWatAlgorithmConfig config, final CoreSmartHostEgm egm )
  {
    super( config, egm );
  }

  @Override
  public void init() throws HostAlgorithm.HostAlgorithmException
  {
    commandHandler = new CvtWatCommandHandler( this );
  }

  @Override
  public boolean initAlgorithm()
  {
    // There is nothing extra to prepare, so initialisation always reports success.
    return true;
  }

  /**
   * Initiate WAT to the specified device.
   *
   * @param device the WAT device to transfer to.
   * @param params the transfer parameters.
   * @return the WAT transfer result for the initiate request.
   */
  public CvtEgm.WatTransferResult initiateWatRequest( final WATDevice device, final CvtEgm.InitiateWatTransferParams params )
  {
    // The dollar format is used only in the log; the request itself carries the meter value.
    infof( "Attempting to initiate a wat transfer for %s to %s.", params.getTransferAmount().formatAsDollars(), device );

    return commandHandler.initiateRequest( device, params );
  }

  @Override
  public String toString()
  {
    return "CvtWatAlgorithm( running=" + isRunning() + ", egm=" + getEgm() + " )";
  }

  @Override
  protected void registerCommandHandlers()
  {
    //
    // Register commands we need to handle.
    registerCommandHandler( commandHandler );
  }
}
