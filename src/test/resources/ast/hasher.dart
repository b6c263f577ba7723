import 'package:crypto/crypto.dart';

class Hasher {
  String url = "http://example.com/a";
  /* a block
     comment */
  void run(List<int> key) {
    var d = sha256.convert(key);
    if (key.length > 0) {
      print(d);
    }
  }
}
