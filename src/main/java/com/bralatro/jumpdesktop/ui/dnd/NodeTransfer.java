/*
 * Clipboard and drag transfer type for nodes. Outgoing nodes are written as a count followed by
 * one uid and parent-uid pair per node, all as big-endian ints. Incoming bytes come back as
 * NodeIdentifier objects rather than nodes, and DNDUtils resolves them against the model. The
 * single instance and its registered type id are shared by every copy, cut, drag and drop.
 */
package com.bralatro.jumpdesktop.ui.dnd;

import com.bralatro.jumpdesktop.ui.model.Node;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.TransferData;

public class NodeTransfer extends ByteArrayTransfer {

  private static NodeTransfer instance = new NodeTransfer();

  private static final String TYPE_NAME = "node-transfer-format";
  /**
   * Runs once, when the class loads; the same name always maps to the same platform type id.
   */
  private static final int TYPEID = registerType(TYPE_NAME);

  public static NodeTransfer getInstance() {
    return instance;
  }

  private NodeTransfer() {
  }
  
  
  public static class NodeIdentifier {
	  int uid;
	  int parentUid;
	  
	  private NodeIdentifier(int uid, int parentUid) {
		  this.uid = uid;
		  this.parentUid = parentUid;
	  }
	
	public int getParentUid() {
		return parentUid;
	}
	 
	public int getUid() {
		return uid;
	}
  } 

  /**
   * Two nodes take 4 + 2 × 8 = 20 bytes. A bad entry or a short stream makes the whole call return
   * null, never a partial array.
   */
  protected NodeIdentifier[] fromByteArray(byte[] bytes) {
	  if (bytes == null) return null;
    // get data
    DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
      try {
          int n = in.readInt();
          NodeIdentifier[] nodes = new NodeIdentifier[n];
          for (int i = 0; i < n; i++) {
        	  NodeIdentifier node = readNode(in);
        	  if (node == null) return null;
        	  nodes[i] = node;
          }
          return nodes;
      } catch (IOException er) {
      	return null;
      }
  }

  protected int[] getTypeIds() {
    return new int[] { TYPEID };
  }

  protected String[] getTypeNames() {
    return new String[] { TYPE_NAME };
  }

	@Override
	protected void javaToNative(Object object, TransferData transferData) {
		try{
			if (!( object instanceof Object[] )) {
			// A single object is wrapped so that single items and arrays share one encoding.
			object = new Object[] {object};
			}
			byte[] bytes = toByteArray((Object[])object);
			// Null bytes, or a non-Node element whose ClassCastException is caught below, leave
			// nothing placed on the transfer.
			if (bytes != null) {
				super.javaToNative(bytes, transferData);
			}
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
	}    
	
	@Override
	protected Object nativeToJava(TransferData transferData){
	    byte[] bytes = (byte[])super.nativeToJava(transferData);
	    return fromByteArray(bytes);
	}	

  protected byte[] toByteArray(Object[] object) {
	  ByteArrayOutputStream out = new ByteArrayOutputStream();
	  DataOutputStream dataOut = new DataOutputStream(out);
	  byte[] bytes = null;
	  try {
	  	dataOut.writeInt(object.length);
	  	for (int i = 0; i < object.length; i++) {
				writeNode((Node)object[i], dataOut);
	  	}

		  dataOut.close();
		  bytes = out.toByteArray();
	  } catch (IOException e) {
	  }
	  // Returns null when writing throws an IOException.
	  return bytes;
  }

  private NodeIdentifier readNode(DataInputStream dataIn) throws IOException {
	  // on a read failure the rest of the stream is drained and null returned
	  try {
		  return new NodeIdentifier(dataIn.readInt(),dataIn.readInt());
	  } catch (Exception e){
			e.printStackTrace();
			byte[] read = new byte[128];
			while (dataIn.read(read) !=-1) {
				for (int i=0;i<128;i++){
				}			
			}	  
			return null;
	  }
  }
  
  private void writeNode(Node node, DataOutputStream dataOut) throws IOException {
	  dataOut.writeInt(node.getUid());
	  // A node without a parent is written with parent uid -1.
	  dataOut.writeInt(node.getParent() != null ? node.getParent().getUid() : -1);
  }
  
}
