import 'package:cryptography/cryptography.dart';

Future<List<int>> digest(List<int> data) async {
  final algorithm = Sha256();
  final hash = await algorithm.hash(data);
  return hash.bytes;
}

Future<SecretBox> seal(List<int> message) async {
  final algorithm = AesGcm.with256bits();
  final secretKey = await algorithm.newSecretKey();
  return algorithm.encrypt(message, secretKey: secretKey);
}
