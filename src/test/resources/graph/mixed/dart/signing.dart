import 'package:crypto/crypto.dart' as c;
import 'package:cryptography/cryptography.dart';

class Signer {
  final ed = Ed25519();

  Future<Signature> sign(List<int> message) async {
    final keyPair = await ed.newKeyPair();
    return ed.sign(message, keyPair: keyPair);
  }

  String quick(List<int> bytes) {
    return c.md5.convert(bytes).toString();
  }
}
