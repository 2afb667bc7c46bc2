// A plain stand-in for the real TraceServer (a device-side server that can't be had here):
// takes --port=N (default 9977), listens on that TCP port on loopback, prints a line saying so
// and a line per client, and runs until it is ended.
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class TraceServer {

	public static void main(String[] args) throws Exception {
		int port = 9977;
		for (String arg : args)
			if (arg.startsWith("--port="))
				port = Integer.parseInt(arg.substring("--port=".length()));
		try (ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress())) {
			System.out.println("TraceServer listening on port " + port);
			while (true) {
				try (Socket client = server.accept()) {
					System.out.println("TraceServer client connected from " + client.getRemoteSocketAddress());
				}
			}
		}
	}
}
