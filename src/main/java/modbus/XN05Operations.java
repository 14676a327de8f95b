package modbus;

import java.net.InetAddress;

import net.wimpi.modbus.ModbusException;
import net.wimpi.modbus.facade.ModbusTCPMaster;
import net.wimpi.modbus.procimg.SimpleInputRegister;

/*  BEMERKUNG: Diese Klasse nutzt die jamod Library (allgemein bekannte Modbus)
*  
*  Sie soll helfen Modbus Client für XN005-1 EASYIO Modul zu realisieren 
*  Diese Klasse Verwaltet die Kommunikation
*/
public class XN05Operations {
	
	//Modul IP Adresse 
	InetAddress XN_Address;
	int Port=502;

	ModbusTCPMaster ClientMaster=null;
	
	public XN05Operations(String ipAdr, int Port){
		try {
			// A failed lookup is swallowed and leaves XN_Address null. connect then fails inside
			// its try and returns false.
			this.XN_Address=InetAddress.getByName(ipAdr);
			this.Port = Port;
		} 
        catch (Exception ex) {
        	}	
	}
	
	/* connect */
	public boolean connect(){
		boolean con = false;
		try {
			// Any failure gives false, including a null address. The caller uses the result to
			// enable polling.
			this.ClientMaster = new ModbusTCPMaster(this.XN_Address.getHostName(),Port);
			this.ClientMaster.connect();
			con = true;
        }catch (Exception ex) {
        	con = false;
        }//-try/catch
		return con;
	}
	
	/* disconnect */
	public void disconnect() {
		// Clearing the master makes repeated calls do nothing and turns later reads and writes
		// into no-ops.
		if (this.ClientMaster!=null) {
			this.ClientMaster.disconnect();
			this.ClientMaster=null;
		}
    }
	
	/* writeSingleRegister(int RegAdr, int Value) */
	public void xn_writeSingleRegister(int RegAdr, int Value){
		SimpleInputRegister reg;
		reg = new SimpleInputRegister();
		reg.setValue(Value);

        try {
        	// Without a master, the write is skipped silently. Failures are only printed, so the
        	// caller cannot tell whether the register changed.
        	if (this.ClientMaster!=null)
        		this.ClientMaster.writeSingleRegister(RegAdr,reg);
        } catch (ModbusException mex) {
            mex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }//-try/catch	
	}
	
	/* readSingleRegister(int RegAdr) */
	public int xn_readSingleRegister(int RegAdr){
		// Returns 0 when not connected and -1 when the read fails; a register value is never
		// below 0, so a failed read is not shown as the module's value.
		int rint=0;
		try {
			if (this.ClientMaster!=null)
				rint = this.ClientMaster.readMultipleRegisters(RegAdr, 1)[0].getValue();			
        } catch (ModbusException mex) {
            mex.printStackTrace();
            rint=-1;
        } catch (Exception ex) {
            ex.printStackTrace();
            rint=-1;
        }//-try/catch
        return rint;
	}
	
	/* getBit(int Value, int Bit) */
	public String getBit(int Value, int Bit){
		String sBit = "-1";
		String sBinary = Integer.toBinaryString(Value);
		//Binärdarstellung auf 16 Bit mit führenden Nullen auffüllen
		while(sBinary.length()<16) sBinary="0"+ sBinary;
		sBit = String.valueOf(sBinary.charAt(sBinary.length()-1-Bit));
		return sBit;
	}
}
