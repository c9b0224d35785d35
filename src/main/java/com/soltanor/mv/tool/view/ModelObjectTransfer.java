package com.soltanor.mv.tool.view;

import com.soltanor.mv.tool.dataobjects.FieldDescriptor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.TransferData;

/**
  * ModelObjectTransfer
  * 
  * @see FieldDescriptor
  */
public class ModelObjectTransfer 
        extends ByteArrayTransfer 
{

  /**
   * Created before TYPEID is assigned. This works only because the constructor reads neither
   * static field.
   */
  private static ModelObjectTransfer instance = new ModelObjectTransfer();
  private static final String TYPE_NAME = "mvs-format"; //$NON-NLS-1$
  /**
   * Registered once per class load. Drag sources and drop targets match on this type name.
   */
  private static final int TYPEID = registerType(TYPE_NAME);

  public static ModelObjectTransfer getInstance () {
    return instance;
  }

  private ModelObjectTransfer() {}

  /**
   * Overrides getTypeIds of ByteArrayTransfer 
   * @see org.eclipse.swt.dnd.Transfer#getTypeIds()
   * @see org.eclipse.swt.dnd.ByteArrayTransfer
   */
  protected int[] getTypeIds() { return new int[]{ TYPEID }; }

  /**
   * Overrides getTypeNames of ByteArrayTransfer 
   * @see org.eclipse.swt.dnd.Transfer#getTypeNames()
   * @see org.eclipse.swt.dnd.ByteArrayTransfer
   */
  protected String[] getTypeNames() { return new String[]{ TYPE_NAME }; }


  //implement overridden ByteArrayTransfer methods
  
  /**
   * Converts bytes to FieldDescriptorS
   * @param bytes byte data
   * @return FieldDescriptorS
   * @see com.soltanor.mv.tool.dataobjects.FieldDescriptor
   */
  protected FieldDescriptor[] fromByteArray(byte[] bytes) {
    if (bytes == null)
      return null;

    // Format: an int count, then per descriptor name, attribute number as int, then type, data
    // type, association and sub-association. Must stay in step with writeField.
    DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
    try {
      int count = in.readInt();
      FieldDescriptor[] fields = new FieldDescriptor[count];
      for (int i = 0; i < count; i++) {
        FieldDescriptor g = readField(in);
        if (g == null)
          return null;
        fields[i] = g;
      }

      return fields;
    } catch (IOException e) {
      // Truncated or malformed data yields null, never a partly filled array.
      return null;
    }
  }

  /**
   * Overrides ByteArrayTransfer javaToNative()
   * @param object FieldDescriptor[]
   * @param transferData target of the conversion
   * @see org.eclipse.swt.dnd.Transfer#javaToNative(Object, TransferData)
   */
  @Override
  protected void javaToNative(Object object, TransferData transferData) {
    byte[] bytes = toByteArray((FieldDescriptor[]) object);
    // When serialization failed, nothing is written to the transfer.
    if (bytes != null)
      super.javaToNative(bytes, transferData);
  }
  /**
   * Overrides ByteArrayTransfer for nativeToJava
   * @param transferData Convert data to a java object given a transferData structure
   * @return Object result Object that holds FieldDescriptorS
   */
  @Override
  protected Object nativeToJava(TransferData transferData) {
    byte[] buffer = (byte[]) super.nativeToJava(transferData);
    return fromByteArray(buffer);
  }
  
  /**
   * Creates FieldDescriptor from input stream
   * @param in DataInputStream for reading a stream of bytes.
   * @return FieldDescriptor model object for field
   * @throws IOException
   */
  private FieldDescriptor readField(DataInputStream in) throws IOException {
    FieldDescriptor g = new FieldDescriptor();
    // The read order must match writeField field for field.
    g.setName(in.readUTF());
    g.setAttributeNumber(in.readInt());
    g.setType(in.readUTF());
    g.setDataType(in.readUTF());
    g.setAssociation(in.readUTF());
    g.setSubAssociation(in.readUTF());
    
    return g;
  }

  /**
   * converts FieldDescriptors to byte array
   * @param fields array of fields to convert
   * @return byte[]
   */
  protected byte[] toByteArray(FieldDescriptor[] fields) {
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bos);
    byte[] bytes = null ;
    try {
      // For two descriptors the output is a 4-byte count followed by two records. Each string is a
      // 2-byte length plus modified UTF-8.
      out.writeInt(fields.length);
      for (int i = 0; i < fields.length; i++)
        writeField(fields[i], out);
      // Closing flushes the DataOutputStream into bos before its bytes are taken.
      out.close();
      bytes = bos.toByteArray();
    } catch (IOException e) {
    }
	  // Stays null after an IOException, for example a string longer than 65535 encoded bytes.
	  return bytes;
  }

  /**
   * Writes the data into the data stream. 
   * @param field FieldDescriptor model descriptor
   * @param out DataStream to write to.
   * @throws IOException
   */
  private void writeField(FieldDescriptor field, DataOutputStream out) throws IOException {
    // writeUTF rejects null, so every string field must be set; drag code uses "" for unused
    // associations.
    out.writeUTF(field.getName());
    out.writeInt(field.getAttributeNumber());
    out.writeUTF(field.getType());    
    out.writeUTF(field.getDataType());
    out.writeUTF(field.getAssociation());
    out.writeUTF(field.getSubAssociation());
  }
}
