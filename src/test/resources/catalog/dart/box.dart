import 'package:cryptography/cryptography.dart';

class Box extends Base {
  final algorithm = AesGcm.with256bits();

  Future<SecretBox> seal(List<int> data, SecretKey key) async {
    return algorithm.encrypt(data, secretKey: key);
  }
}
