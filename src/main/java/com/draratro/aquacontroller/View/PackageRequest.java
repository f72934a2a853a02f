/*
 * Package-private holder for one device request step: the device type, a PathView, the request
 * type, a TaskResult and a current and next index. Every field is public and set once by the
 * constructor; nothing in this class reads or changes them afterwards.
 */
package com.draratro.aquacontroller.View;

import com.draratro.aquacontroller.Controller.DataHelper.ProtocolHelper;
import com.eftimoff.androipathview.PathView;

class PackageRequest {

  public ProtocolHelper.DEVICE_TYPE_ENUM devices;
  public PathView pathViewImage;
  public ProtocolHelper.REQUEST_TYPE taskProtocol;
  public ProtocolHelper.TaskResult taskQuery;
  public int currentIndex;
  public int nextIndex;
   public PackageRequest(PathView pathViewImage, ProtocolHelper.REQUEST_TYPE taskProtocol, ProtocolHelper.TaskResult taskQuery,  int currentIndex, int nextIndex, ProtocolHelper.DEVICE_TYPE_ENUM devices){
       this.pathViewImage = pathViewImage;
       this.taskProtocol = taskProtocol;
       this.taskQuery = taskQuery;
       this.currentIndex = currentIndex;
       this.nextIndex = nextIndex;
       this.devices = devices;
   }


}
