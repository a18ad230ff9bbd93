/*
 * Builds codes from random numbers below MAX, masked with fixed keys and encoded in a Base64URL
 * alphabet, and either sends them to the server or opens them in a browser. send reports the HTTP
 * outcome as a status number. browse sends the same random numbers under both masks, which relies
 * on the shared randNum array being filled by the first call.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.util.Random;

/**
 * Contacts the authentication server with randomly generated, masked codes.
 */
class Authentication {
  
  static final int KEY1= 4091946;
  static final int KEY2= 7173539;
  static final int MAX= 0x1000000;
  static final int LEN= 8;
  
  private static final String WEBSITE= "http://auth.example/handler/_authen.php?v=1.0&auth=";

  private static int[] randNum= new int[LEN];
  /**
   * With isFirst true, it draws LEN fresh values below MAX and XORs each with KEY1; with false, it
   * reuses the values from the last true call and XORs them with KEY2.
   */
  private static String generateCode(boolean isFirst) {
    Random rand= new SecureRandom();
    int mask= KEY1;
    String send= "";
    for (int i= 0; i< LEN; i++) {
      if (isFirst) randNum[i]= rand.nextInt(MAX);
      else mask= KEY2;
      send+= encodeBase64URL(randNum[i] ^ mask);
    }
    return send;
  }
  
  public static int send() {
    /**
     * @return 1 if exception, 2 if response code is not 200, 3 if the first line is not "1", 0 otherwise
     */
    try {
      HttpURLConnection httpURL= (HttpURLConnection) new URL(WEBSITE + generateCode(true) + "&t=1").openConnection();
      if (httpURL.getResponseCode()!= HttpURLConnection.HTTP_OK) return 2;
      BufferedReader in= new BufferedReader(new InputStreamReader(httpURL.getInputStream()));
      
      byte status;
      // Only a first line exactly equal to "1" counts as success; an empty body makes readLine
      // return null, which gives 3.
      if ("1".equals(in.readLine())) status= 0;
      else status= 3;
      in.close();
      return status;
    } catch (IOException e) {
      return 1;
    }
  }
  
  public static void browse() {
    // Java evaluates the concatenation left to right, so generateCode(true) refreshes randNum
    // before generateCode(false) reuses it.
    BareBonesBrowserLaunch.openURL(WEBSITE + generateCode(true) + "&t=" + generateCode(false));
  }
  
  private static String encodeBase64URL(int input) {
    String code= "";
    // Takes 6-bit groups from least significant upward and prepends each, so the most significant
    // group comes first. It maps 0–25 to A–Z, 26–51 to a–z, 52–61 to 0–9, 62 to '-' and 63 to '_'.
    // Example: 65 is groups 1 and 1, giving "BB"; 0 gives an empty string.
    for (int y= input; y>0; y>>= 6) {
      int x= (int) (y&63);
      if (x< 26) x+= 65;
      else if (x< 52) x+=71;
      else if (x< 62) x-=4;
      else if (x== 62) x= 45;
      else x= 95;
      code= (char) x + code;
    }
    return code;
  }
}
