/*
 * Stand-in for the XN005-1 EASYIO module; not part of the program. The real module is a device
 * that these machines lack. This is a Modbus TCP slave made from jamod's own slave classes,
 * listening on the loopback address, with holding registers 0 to 27 that keep every write.
 *
 * Start: java -cp "target/lib/*" stubs/EasyIOModule.java [port] [values of registers 20-27]
 * The port is 502 when none is given; registers without a value start at 0.
 */
import java.net.InetAddress;

import net.wimpi.modbus.ModbusCoupler;
import net.wimpi.modbus.net.ModbusTCPListener;
import net.wimpi.modbus.procimg.SimpleProcessImage;
import net.wimpi.modbus.procimg.SimpleRegister;

public class EasyIOModule {

	public static void main(String[] args) {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 502;
		SimpleProcessImage image = new SimpleProcessImage();
		for (int reg = 0; reg < 28; reg++) {
			// Registers 20-27, the module's ETH outputs, start with the values given after the port
			int arg = reg - 19;
			image.addRegister(new SimpleRegister(reg >= 20 && arg < args.length ? Integer.parseInt(args[arg]) : 0));
		}
		ModbusCoupler.getReference().setProcessImage(image);
		ModbusCoupler.getReference().setMaster(false);
		ModbusTCPListener listener = new ModbusTCPListener(4, InetAddress.getLoopbackAddress());
		listener.setPort(port);
		listener.start();
	}
}
